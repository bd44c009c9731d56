package com.obnedor.inquiry;

import com.obnedor.ActionManager;
import com.obnedor.Common;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseWindowController;
import com.obnedor.GLAuto;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.TTYData;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.files.BranchAuthorization;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.files.Product;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.DefaultInputEditor;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.ProductValidation;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.locks.RecordLock;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OrderEntryMonitor;
import com.obnedor.orderentry.sales.ReturnGoodsVerification;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.threading.EclipseThreadWorker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ListSelectionEvent;

/**
 * This class is the screen used for entering customer returns. This allows a user to search through
 * invoiced values and return values based off of these.
 */
public class ReturnGoodsEntry extends HistoryLedger {

	/** Verification screen it uses  */
	protected ReturnGoodsVerification retGoodsVerifScreen;
	
	/** Input field for the productID entry	 */
	protected InputField productInput;

	/** Input field for the customerPO entry	 */
	protected InputField customerPoInput;
	
	/** Input field for the buyline entry	 */
	protected InputField buylineInput;
	
	/** Input field for the price line entry	 */
	protected InputField pricelineInput;

	/** Input field for the return branch entry	 */
	protected InputField returnBranchInput;
	
	/** Input field for the pattern entry	 */
	protected InputField patternInput;

	/** Input field for the return type  */
	protected InputField typeInput;

	/** Input for the rga entry	*/
	protected InputField rgaInput;

	/** Input field for the reason entry	 */
	protected InputField reasonInput;

	/** Input field for the comment entry	*/
	protected InputField commentInput;
	
	/** Input field for the return sales source entry	 */
	protected InputField salesSourceInput;
	
	/** Input field for the return location entry	 */
	protected InputField locationInput;
	
	/** Input field for the restocking percentage entry	 */
	protected NumberInput restockInput;
	
	/** Input field for the return date entry	 */
	protected DateInput dateInput;
	
	/**  Button used to create the returns */
	protected EButton createButton;
	
	/**  Control record holding the return setup */
	protected EDynArray ccRetInfo;
	
	/**  Label holding the count of number of returns to be generated */
	protected ELabel countText;
	
	/** Holds  the count of number of returns to be generated*/
	protected int count = 0;
	
	protected int returnCurrentCount = 0;
	
	/**  The last row we changed */
	protected int lastRow = -1;
	
	/**  The selection index when selecting options */
	protected int selectionIndex = 0;
	
	/**  Keeps track of unsaved changes */
	protected boolean unsavedChanges = false;
	
	/**  If there are checks to do on the return order */
	protected boolean checksToDo = false;

	protected Hashtable<String,ArrayList<String>> parameterHash = new Hashtable<String,ArrayList<String>>();

	/**  The comment dialog consisting of a text area */
	protected TextAreaDialog notes_window;

	/**  Parameters needed for checks */
	protected EDynArray checkParameters;
	
	/** All return orders created so far */
	protected ArrayList<String> returnOrders = new ArrayList<String>();

	/** hash containing a list of the parameters entered through the 'Verification' screen for a row */
	protected HashMap<String, EDynArray> returnParametersHash = new HashMap<String, EDynArray>();

	/** Count of return lines per customer, kept when switching customers */
	protected Hashtable<String, Integer> lineCountOnCustomer = new Hashtable<String, Integer>();
	
	/** The last row selected */
	protected int lastSelectedRow;

	// Consolidation checks (set up in "CONTROL~CUST.INV.CONSOLIDATION")
	private boolean checkCentralPO = false;

	private boolean checkTaxJur = false;

	private boolean checkSalesSource = false;

	private boolean checkSalesmanIn = false;

	private boolean checkSalesman = false;

	private boolean checkShipTo = false;

	private boolean checkWriter = false;

	private String host_date;

	/** Icon for the search button */
    protected static ImageIcon SEARCH_ICON = ImageLoader.getImageIcon("search.png");
	
	
    @Override
	public void frameOpened(EclipseFrameEvent ev) {
		// switch to the data only view
		viewManager.setView(1);
	    // Frame opened initializations
		frameOpenedInit();
		// verification panel shown beside the table
		retGoodsVerifScreen = new ReturnGoodsVerification(null,"S - Stock", new EDynArray(), 0,false,"",false,false,false);
		// The verification panel must be initialized before it is placed in the layout below.
		retGoodsVerifScreen.initContent();
		// Creating the return button to be  enabled
		createButton = new EButton("Create_button","Create Returns");
		createButton.setMnemonic('c');
		createButton.addActionListener(this);
		createButton.setBackground(Color.red);
		createCountPanel();
		
		// Screen layout
		JPanel pane = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		gc.fill = GridBagConstraints.BOTH;
		gc.gridx = 0;
		gc.anchor = GridBagConstraints.BELOW_BASELINE;
		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.weighty = 1.0;
		pane.setPreferredSize(new Dimension(400, 500));
		// center - panel with comments, total refund, etc.
		pane.add(retGoodsVerifScreen, gc);
		// button used to create the return order
		gc.gridy++;
		gc.weighty = .1;
		gc.anchor = GridBagConstraints.ABOVE_BASELINE;
		pane.add(createButton, gc);
		add(pane, BorderLayout.EAST);
		// hide menu 2 on this screen
		menus[2].setVisible(false);
        
        // The following code checks for the control file (CUST.INV.CONSOLIDATION)
        // And is based on the central PO, tax jurisdiction, sales source, salesman in, salesman, ship to, writer
		checkParameters = Tools.readRecord("CONTROL", "CUST.INV.CONSOLIDATION");
		if (checkParameters != null) {
			// Any flag set to "1" turns checksToDo on. Positions 1 to 7 then map in order to
			// central PO, tax jurisdiction, sales source, inside salesman, salesman, ship-to and
			// writer.
			int num = checkParameters.dcount(1, 1);
			for (int i = 1; i <= num; i++) {
				if (checkParameters.toString(1, 1, i).equals("1")) {
					checksToDo = true;
					break;
				}
			}
			if ( checksToDo){
				checkCentralPO = checkParameters.toString(1, 1, 1).equals("1");
				checkTaxJur = checkParameters.toString(1, 1, 2).equals("1");
				checkSalesSource = checkParameters.toString(1, 1, 3).equals("1");
				checkSalesmanIn = checkParameters.toString(1, 1, 4).equals("1");
				checkSalesman = checkParameters.toString(1, 1, 5).equals("1");
				checkShipTo = checkParameters.toString(1, 1, 6).equals("1");
				checkWriter = checkParameters.toString(1, 1, 7).equals("1");
			}
        }
        // The return setup control record is read last, after the layout is built.
        ccRetInfo = Tools.readControlRecord("SOE.RETURN.SETUP");
	}

	/**
	 * Initializes content
	 */
	@Override
	public void initContent() {
		super.initContent();
		// Panel consists of 'initial option', 'default return' and 'search option' panels
		JPanel selection = new JPanel(new BorderLayout());
		// initial option panel
		JPanel panel = getInitialPanel();
		Border lineBorder = new LineBorder(Color.black);
		panel.setBorder(BorderFactory.createTitledBorder(lineBorder, "Initial Return Information"));
		selection.add(panel, BorderLayout.NORTH);
		panel = getReturnOrderInfo();
		lineBorder = new LineBorder(Color.black);
		panel.setBorder(BorderFactory.createTitledBorder(lineBorder, "Default Return Information"));		
		//add the panel representing field values to be put in each line item
		selection.add(panel, BorderLayout.CENTER);
		// add the search option panel
		panel = getHistorySelection();
		lineBorder = new LineBorder(Color.black);
		panel.setBorder(BorderFactory.createTitledBorder(lineBorder, "Customer History Selection"));
		selection.add(panel, BorderLayout.SOUTH);
		add(selection, BorderLayout.NORTH);
		
		typeColumn.setEditable(false);
		selectionCriteria.set(14, true);
	}
    
    /**
     * Create the panel to hold the count of returns to be generated
     */
    protected void createCountPanel() {
        countText = new ELabel("countLabel");
        setCountText();
          
        statusBar.add(countText, 15, 0.5);
    }
	
	/**
	 * Initialization panel
	 * @return JPanel the panel to be added with the top of the screen
	 */
	protected JPanel getInitialPanel() {
		branchInput = new BranchInputField("branchInput", 15, false, false);
		branchInput.addInputChangeListener(this);
		branchInput.setPreferredWidth(20);
        String branch = TTYData.getField(9).toString();
        branchInput.setValue(branch);
		branchInput.setAsInitialIDField(true);
		// the customer field
		customerInput = new InputField("customerInput", new CustomerValidation(), 30, true);
		customerInput.addInputChangeListener(this);
		customerInput.setPreferredWidth(20);
        // date input field
		dateInput = new DateInput("dateInput",new Date());
        dateInput.addInputChangeListener(this);
        dateInput.setPreferredWidth(15);
		// location input field
        String location = Common.getField(60);
        // A user with no authorized sales sources gets the location and sales source fields locked
        // to their defaults.
        boolean no_user_ss =UserInformation.getField(Initials.AUTH_SALE_SOURCES).toString().trim().equals("");
		String user_locations = UserInformation.getField(Initials.LOCATIONS).toString();
		if (user_locations.equals("")) {
		// When the user has no location list, the list of all locations is used instead.
		user_locations = Tools.lower((EDynArray) StaticDataManager.getData("ALL.LOCATIONS"));
		}
		locationInput = new InputField(getScreenID() + "~location", new Validation("D:" + user_locations, ""), 15, true);
        int x = Tools.locate(location, user_locations, 1,0);
		// A location found in the user's list is preset. A non-empty one is also locked.
		if (x > 0) {
			locationInput.setValue(location);
			if(!location.toString().equals("")){
					locationInput.setEnabled(false);   
			    }             
		} else if (no_user_ss) {
			locationInput.setValue(location);
			locationInput.setEnabled(false);
		}            
		locationInput.setPreferredWidth(15);
		locationInput.addInputChangeListener(this);
		// select from the sales sources that I am verified for
		Validation srcValidate = new Validation("S:VERF.USER.SALES.SOURCE", "");
		salesSourceInput = new InputField("ssInput", srcValidate, -1, false);
		salesSourceInput.setPreferredWidth(15);
		salesSourceInput.addInputChangeListener(this);
		String sales_source = TTYData.getField(4);
		// A sales source set on the terminal is preset and locked.
		if (!sales_source.equals("")) {
			salesSourceInput.setValue(sales_source);
			salesSourceInput.setEnabled(false);
		}       
    	if(no_user_ss){
    		salesSourceInput.setEnabled(false);
		}
		// Sales source is required only while the field can still be edited.
		if (salesSourceInput.isEnabled() == true)
			addRequiredField(salesSourceInput, "Sales Source required. ");
		
		JPanel inputFieldPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = createConstraints();
		inputFieldPanel.add(createTitledBox("Return Branch", branchInput), gc);
		inputFieldPanel.add(createTitledBox("Customer", customerInput), gc);
		inputFieldPanel.add(createTitledBox("Location", locationInput), gc);
		inputFieldPanel.add(createTitledBox("Return Date", dateInput), gc);
		inputFieldPanel.add(createTitledBox("Sales Source", salesSourceInput), gc);
		JPanel returnPanel = new JPanel(new BorderLayout());
		returnPanel.add(inputFieldPanel, BorderLayout.CENTER);
		return returnPanel;
	}

	/**
	 * Creates general constraints for use in gridBagLayouts
	 * @return GridBagConstraints
	 */
	private GridBagConstraints createConstraints() {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = 0;
		c.gridwidth = 1;
		c.weighty = 1.0;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 5, 2, 5);
		return c;
	}

	/**
	 * Creates the panel used to hold the top option panel (search / history search) 
	 * @return JPanel
	 */
	protected JPanel getHistorySelection() {
		// the return branch input
		returnBranchInput = new BranchInputField("returnBranchInput", 15, true, false);
		returnBranchInput.addInputChangeListener(this);
		returnBranchInput.setPreferredWidth(18);
        returnBranchInput.setValue("ALL");
		// date field
		asOfInput = new DateInput("asOfInput");
		asOfInput.setPreferredWidth(18); 
		asOfInput.addInputChangeListener(this);

		// the price line input
		pricelineInput = new InputField("pricelineInput", new Validation("PRICE.LINE","MCU"), 25, true);
		pricelineInput.addInputChangeListener(this);
		pricelineInput.setPreferredWidth(16);
		// the buy line input
		buylineInput = new InputField("buylinePoInput", new Validation("S:VERF.BLNE.ID","MCU"), 25, true);
		buylineInput.addInputChangeListener(this);
		buylineInput.setPreferredWidth(16);
		// the product input
		productInput = new InputField("productInput", new ProductValidation(), 35, true);
		productInput.addInputChangeListener(this);
		productInput.setPreferredWidth(33);
		JPanel poPanel = new JPanel(new BorderLayout());
		// the customer PO
		customerPoInput = new InputField("customerPoInput", null, 30, true);
                customerPoInput.addInputChangeListener(this);
                customerPoInput.setPreferredWidth(18);
		EButton searchButton = new EButton("Search_button",SEARCH_ICON);
		searchButton.addActionListener(this);
		searchButton.setActionCommand("poSearchOptions");
		searchButton.setPreferredSize(new Dimension(20,20));
		poPanel.add(customerPoInput, BorderLayout.CENTER);
		poPanel.add(searchButton, BorderLayout.EAST);
		
		JPanel orderPanel = new JPanel(new BorderLayout());
		// the order number input
		orderInput = new InputField("orderInput", new Validation("","MCU"), 25, true);
		orderInput.addInputChangeListener(this);
		orderInput.setPreferredWidth(18);
		searchButton = new EButton("Search_button",SEARCH_ICON);
        searchButton.addActionListener(this);
        searchButton.setActionCommand("orderSearchOptions");
        searchButton.setPreferredSize(new Dimension(20,20));
		orderPanel.add(orderInput, BorderLayout.CENTER);
		orderPanel.add(searchButton, BorderLayout.EAST);

		// the search pattern input
		JPanel patternPanel = new JPanel(new BorderLayout());
		patternInput = new InputField("patternInput", new Validation("",""), 25, true);
		patternInput.addInputChangeListener(this);
		patternInput.setPreferredWidth(33);
		searchButton = new EButton("Search_button",SEARCH_ICON);
        searchButton.addActionListener(this);
        searchButton.setActionCommand("patternSearchOptions");
        searchButton.setPreferredSize(new Dimension(20,20));
		patternPanel.add(patternInput, BorderLayout.CENTER);
		patternPanel.add(searchButton, BorderLayout.EAST);
		
		// add the components
		JPanel upperPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = createConstraints();
		upperPanel.add(createTitledBox("Branch", returnBranchInput), gc);
		upperPanel.add(createTitledBox("As Of Date", asOfInput), gc);
		upperPanel.add(createTitledBox("Price Line", pricelineInput), gc);
		upperPanel.add(createTitledBox("Description", patternPanel), gc);
		JPanel lowerPanel = new JPanel(new GridBagLayout());
		lowerPanel.add(createTitledBox("Customer PO", poPanel), gc);
		lowerPanel.add(createTitledBox("Order #", orderPanel), gc);
		lowerPanel.add(createTitledBox("Buy Line", buylineInput), gc);
		lowerPanel.add(createTitledBox("Product", productInput), gc);
		JPanel inputFieldPanel = new JPanel(new GridLayout(2, 1));
		inputFieldPanel.add(upperPanel);
		inputFieldPanel.add(lowerPanel);
		JPanel returnPanel = new JPanel(new BorderLayout());
		returnPanel.add(inputFieldPanel, BorderLayout.CENTER);

		// add the update button
		if (!view_only) {
	            update = new EButton("Update_button","Update");
		    update.setMnemonic('p');
		    update.addActionListener(this);
		    JPanel buttonPanel = new JPanel(new BorderLayout());	
		    buttonPanel.add(update, BorderLayout.SOUTH);
		    returnPanel.add(buttonPanel,BorderLayout.EAST);
		}
		return returnPanel;
	}

	/**
	 * Return order panel
	 * @return JPanel
	 */
	protected JPanel getReturnOrderInfo() {
		// the return type input
		String branch = TTYData.getField(1);
		EDynArray retTypes = Tools.readControlRecord(branch, "RETURN.GOODS.TYPE", true);
		if (retTypes == null)
			retTypes = new EDynArray();
		String type = retTypes.toString(1);
		// The leading empty entry in the list lets the type be left blank.
		Validation typeValidation = new Validation("D:,S-Stock,F-Defective,O-Overship,R-review", "");
		typeInput = new InputField("retType", typeValidation, 1, false);
		typeInput.addInputChangeListener(this);
		typeInput.setPreferredWidth(12);
		if (type != null) {
			typeInput.setValue(type);
			typeInput.setID(type);
		}
		// reason for return
		EDynArray reason_codes = Tools.readControlRecord("VALID.RCODES");
		Validation reasonVal = new Validation();
		// Reason codes are validated against the control record only when it has entries;
		// otherwise any value is accepted.
		if (!reason_codes.toString().equals(""))
			reasonVal = new ControlValidation("VALID.RCODES");
		reasonInput = new InputField("reason_inp", reasonVal, 25, true);
		reasonInput.addInputChangeListener(this);
		reasonInput.setPreferredWidth(12);
		// the restock input
		restockInput = new NumberInput("restock_inp");
		restockInput.addInputChangeListener(this);
		restockInput.setPreferredWidth(14);
		// The restocking fee is a percentage from 0 to 100 with two decimals.
		restockInput.setMaximumRange(100);
		restockInput.setMinimumRange(0);
		restockInput.setDecimalPlaces(2);
		// the rga input
		rgaInput = new InputField("rgaNumber");
		rgaInput.addInputChangeListener(this);
		rgaInput.setPreferredWidth(14);
		// comments
		commentInput = new InputField("comment", null, 200, false);
		commentInput.addInputChangeListener(this);
		commentInput.setPreferredWidth(32);
		commentInput.setEditable(false);
		commentInput.setValue("**  Click to Edit  **");
		((DefaultInputEditor) commentInput.getEditor()).addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent me) {
				// this prevents a second edit window from displaying.
				if (notes_window == null)
					getComment();
			}
		});
		// the field panel
		JPanel fieldPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = createConstraints();
		fieldPanel.add(createTitledBox("Return Type", typeInput), gc);
		fieldPanel.add(createTitledBox("Reason for Return", reasonInput), gc);
		fieldPanel.add(createTitledBox("Restocking Price Fee %", restockInput), gc);
		fieldPanel.add(createTitledBox("RGA Number", rgaInput), gc);
		fieldPanel.add(createTitledBox("Comment", commentInput), gc);
		return fieldPanel;
	}

	/**
	 * Displays the comment pane
	 */
	protected void getComment() {
		String string = commentInput.getID();
		commentInput.setDisplayString("Editing...");
		notes_window = new TextAreaDialog("comments", "Return Comments", 5, 40);
		// The "**" placeholder is never shown as existing text.
		notes_window.setID(string.startsWith("**") ? "" : string);
		String result = EclipseWindowController.showDialog(this, notes_window, true);
		if (result.equals("OK")) {
			string = notes_window.getID().trim();
			commentInput.setID(string);
		}
		// Only the text before the first value mark is displayed. "Damaged<VM>boxed" shows as
		// "Damaged...".
		int pos = string.indexOf(EDynArray.AT_VM);
		if (pos != -1)
			string = string.substring(0, pos) + "...";
		commentInput.setDisplayString(string.equals("") ? "**  Click to Edit  **" : string);
		// Clearing the dialog reference lets the comment be edited again.
		notes_window = null;
	}

	/**
	 * Called when an input's value changes 
	 * @param evt  the object that generated the event
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		Object source = evt.getSource();
		if (source.equals(branchInput)) {
			String branch = branchInput.getID();
			EDynArray retTypes = Tools.readControlRecord(branch, "RETURN.GOODS.TYPE", true);
			if (retTypes == null)
				retTypes = new EDynArray();
			String type = retTypes.toString(1);
			typeInput.setValue(type);
			// check if the user is authorized for the customer in question
			checkCustomer();
			retGoodsVerifScreen.checkReasonCode(branch);
		} else if (source.equals(customerInput)) {
			if (checkCustomer()) {
				update();
				// Switching to a customer who already has a saved count resets that count to 0.
				if (lineCountOnCustomer.get(evt.getNewID())!=null)
					lineCountOnCustomer.put(evt.getNewID(), 0);
				// The previous customer's count of pending lines is kept, so it stays in the total
				// after switching.
				if (returnCurrentCount !=0){
					lineCountOnCustomer.put(evt.getOldID(), returnCurrentCount);
					returnCurrentCount = 0;
				}
			}
			checkRequiredFields();
		} else if (source.equals(dateInput)) {
			doRequireDate();
		}
		
	}
	
	/**
	 * Checks that a user has the appropriate authority for the customer.
	 * Empty customer or branch values are skipped.
	 * @return <code>true</code> if the user is authorized for the customer.
	 */
	protected boolean checkCustomer() {
		boolean ok = true;
		String customer = customerInput.getID();
		String branch = branchInput.getID();
		if (!customer.isEmpty() && !branch.isEmpty()) {
			if (!BranchAuthorization.checkEntityAuthorization(this, customer, branch)) {
				customerInput.setValue("");
				customerInput.requestFocus();
				ok = false;
			}
		}
		return ok;
	}

	/**
	 * The title for this screen
	 * @return String
	 */
	@Override
	public String getTitle() {
		return "Customer Inventory Return Entry";
	}

	/**
	 * Gives the listener a chance to react to the action performed.
	 */
	@Override
	public void actionPerformed(final ActionEvent ev) {
		// Actions run on a worker thread tied to the content pane, so database calls do not block
		// the UI thread.
		new EclipseThreadWorker() {
			@Override
			protected Void run() {
				actionPerformedImpl(ev);
				return null;
			}
		}.runWithContentPane(this);
	}
		
	/**
	 * Gives the listener a chance to react to the action performed.
	 */
	public void actionPerformedImpl(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		if (cmd.equals("Create Returns")) {
                      // Create and Update both need a valid required date first.
                      if (!doRequireDate()) {
                      	return;
                      }
                      if (!checkRequiredFields()) {
                      	return;
                      }

		    createReturns();
		} else if (cmd.equals("Update")) {
                      if (!doRequireDate()) {
                      	return;
                      }
		    // populate our search criteria for the description pattern.
                      // Note: The selection criteria is basically what guides the
                      // verb search.
		    String pattern = patternInput.getID();
		    // Position 13 of the selection criteria holds the description pattern, with its match
		    // mode in value 2.
		    selectionCriteria.set(13, 1, pattern);
		    branch = returnBranchInput.getID();
                      if (!processLastRow()) {
                      	return;
                      }
		} else if (cmd.equals("orderSearchOptions")) {
		    // The popup records the criterion index (11 order, 12 PO, 13 pattern) that the EQ, SW
		    // and CT choices then set.
		    openPopup(ev, 11);
		} else if (cmd.equals("poSearchOptions")) {
		    openPopup(ev, 12);
		} else if (cmd.equals("patternSearchOptions")) {
		    openPopup(ev, 13);
		} else if (cmd.equals("CT")) {
		    // Match modes are written as "=" for equals, "[=" for starts with and "[=]" for
		    // contains.
		    selectionCriteria.set(selectionIndex, 2, "[=]");
		} else if (cmd.equals("SW")) {
		    selectionCriteria.set(selectionIndex, 2, "[=");
		} else if (cmd.equals("EQ")) {
		    selectionCriteria.set(selectionIndex, 2, "=");
		}
		// Every command is passed on to the base class as well.
		super.actionPerformed(ev);
	}
	    
	 /**
	   * Opens the popup menu
	   * @param index
	   */
	  protected void openPopup(ActionEvent event, int index) {
		    selectionIndex = index; 
		    JPopupMenu menu = new JPopupMenu();
		    JMenuItem item = new JMenuItem("Equals", KeyEvent.VK_E);
		    item.setActionCommand("EQ");
		    item.addActionListener(this);
		    menu.add(item);
		    item = new JMenuItem("Starts With", KeyEvent.VK_S);
		    item.setActionCommand("SW");
		    item.addActionListener(this);
		    menu.add(item);
		    item = new JMenuItem("Contains", KeyEvent.VK_C);
		    item.setActionCommand("CT");
		    item.addActionListener(this);
		    menu.add(item);
		    Component source = (Component)event.getSource();
		    int width = source.getParent().getWidth();
	        // The menu opens to the left of the button, offset by the width of the button's
	        // parent.
	        menu.show(source, source.getX()-width, source.getY());
	  }
    
    /**
     * Called when input values change;<br>
     * Handles changes to the type column and to the return quantity column.
     * @param ev  the tableInputChangeEvent
     */
    @Override
	public void inputValueChanged(TableInputChangeEvent ev) {
		int column = ev.getColumn();
		int row = ev.getRow();
		if (column == 2) {
			// Only the first character of the type column is passed on. When the change is
			// refused, both ID and display text are restored without firing another event.
			if (!updateType(Tools.subString(1, 1, ev.getNewID()), Tools.subString(1, 1, ev.getOldID()))) {
				table.setIDValueAt(ev.getOldID(), row, column, false);
				table.setDisplayValueAt(ev.getOldDisplayString(), row, column, false);
			}
		} else if (column == 9) {
		    int previousValue = Tools.uniInt(ev.getOldID());
		    int newValue = Tools.uniInt(ev.getNewID());
		    // lastRow is set only when the old or new quantity is positive, so a 0-to-0 edit does
		    // not mark the row.
		    if (previousValue > 0 || newValue> 0) {
		      lastRow = row;
		    }
		    processLastRow(ev);
        	    EDynArray rowData = table.getData().get(row+1);
		    EDynArray rowId = table.getAdditionalData("IDS", row);
		    // The whole row is stored under its IDS string. Later counting and order matching read
		    // this table.
		    previousHashTable.put(rowId.toString(), rowData );
		    if(hashTable.get(""+page) != null)
		      hashTable.put(""+ page, table.getData());

                    getCount();
                    setCountText();
                    
            }
    }

    /**
     * Sets the text to be displayed in the countText label
     */
    protected void setCountText() {      
        countText.setText("Returns to be generated: " + count);      
        // Create Returns is enabled only while at least one return is pending.
        if (count > 0) {
          createButton.setEnabled(true);
        } else {
          createButton.setEnabled(false);
        }
    }
    
    /**
     * Gets the count of items to be generated on the return order
     */
    protected void getCount(){
      
        count = 0;
        returnCurrentCount = 0;
        Set<Map.Entry<String,EDynArray>> entrySet = previousHashTable.entrySet();    
        Iterator<Map.Entry<String,EDynArray>> itr = entrySet.iterator();
        while(itr.hasNext()) {
          Map.Entry<String,EDynArray> entry = itr.next();
          EDynArray data = entry.getValue();
          // A row counts when attribute 10 (the quantity column) holds a value other than empty or
          // "0".
          String countString = data.toString(1, 10, 1);
          if (!countString.equals("") && !countString.equals("0"))
            count++;
        }
        
        returnCurrentCount = count;

        // Counts saved for other customers are added, so the label covers every customer worked on
        // in this session. The current customer's saved entry is skipped because its rows are
        // already counted above.
        for (Map.Entry<String, Integer> entry : lineCountOnCustomer.entrySet()) {
            String customreId = entry.getKey();
            if (customreId.equals(customerInput.getID()))
            	continue;
            Integer returnsRowCount = entry.getValue(); 
        	count += returnsRowCount;
        }
     }
    
    /**
     * Verifies the editability of the cell
     * @return boolean  true if the cell is editable
     */
    @Override
	public boolean verifyEditability(int row, int col) {
		// only make the cell editable if it is the quantity cell
		if (col == 9){
			return true;
        }
        return false;
    }
		
	/**
	 * Updates the right hand side screen with the values of the newly selected row
	 */
    @Override
	public void valueChanged(ListSelectionEvent ev) {
		// Intermediate selection events are ignored unless they span several rows.
		if (ev.getValueIsAdjusting() && ev.getFirstIndex() == ev.getLastIndex()) {
			return;
			
		}
        final int row = table.getSelectedRow();
        // The early exit covers three cases: no selection, the row already being processed, and a
        // table disabled by a worker still running.
        if (row < 0 || row == lastRow || !table.isEnabled())
          return;

        // The table and Create button stay disabled while the worker runs. The button goes back to
        // its earlier state afterwards.
        table.setEnabled(false);
        final boolean prevCreateButtonState = createButton.isEnabled();
        createButton.setEnabled(false);
        new EclipseThreadWorker() {
          @Override
          public Void run() {
			// The previously selected row is saved first. If that fails, the selection change is
			// dropped and the table re-enabled.
			if (!processLastRow()) {
			  table.setEnabled(true);
			  return null;
		    }

			// Both IDs come from column 0. returnOrderID is replaced below when the row already
			// has a return line.
			String returnOrderID = table.getIDValueAt(row, 0);
			String originalOrderID = table.getIDValueAt(row, 0);
			String qtyString = table.getDisplayValueAt(row,9).trim();
			
			EDynArray ids = table.getAdditionalData("IDS", row);
			String ldid = "";
			// get the original ldid attached to the rows ID, if we have returned to this row previously this may not be the same value as the returnLDid saved in ReturnLedger
			if (ids != null)
			  ldid= Tools.field(ids,"~",6);
		      
		    // check to see if the original order is locked.
		    if (!RecordLock.isRecordLocked("LEDGER", Tools.field(originalOrderID, ".", 1), false)) {
				// When the row already has a return line, the verification screen shows that
				// return order and line instead of the original.
				EDynArray prevLineParams = returnParametersHash.get(ids.toString());
				if (prevLineParams != null && !prevLineParams.toString(7).isEmpty()) {
					returnOrderID =  prevLineParams.toString(7);
					ldid =  prevLineParams.toString(8);
				}
				setLedger(returnOrderID, ldid,qtyString,null);
		        if (!updateReturnGoodsEntryScreen(originalOrderID, ids)) {
		        	table.selectCellAt(row, 1);
		        }
		    } else {
		        EclipseOptionPane.showErrorMessage("lockedOrder", ReturnGoodsEntry.this, originalOrderID + " is locked. The lock needs to be released before continuing.");
		        // A locked order clears the row's quantity, so nothing is returned from it.
		        table.setValueAtAbsolute("", row, 9, false);
		        table.selectCellAt(row, 1);
		    }
		    table.setEnabled(true);
                createButton.setEnabled(prevCreateButtonState);
                table.requestFocus();
                lastSelectedRow = row;
                return null;
          }
        }.runWithContentPane(this);
    }

	/**
	 * Sets the ledger with proper field values from the specific ORDER & ldid generated on the
	 * ledgerLine table
	 * @param orderId the order id
	 * @param ldid the ldid being called
	 */
	protected void setLedger(String orderId, String ldid,String qtyString, EDynArray return_line) {
		Ledger ledger = Ledger.readLedger(this, orderId,false, new EDynArray());
                // qtyString is in reference to the qty being returned
		long quantity = 0;
		if (!qtyString.equals("")) {
		  // The quantity string must be numeric; Long.parseLong throws otherwise. An empty string
		  // means zero.
		  quantity = Long.parseLong(qtyString);
		}

		// With no line given, one is built from the original detail's product using the row's
		// quantity.
		if (return_line == null) {
		  EDynArray ledDetail = LedgerDetail.readLedgerDetail(ledger.getID(), ldid).getLDArray();
		  String productID = ledDetail.toString(LedgerDetail.PRODUCT_ID);
		  return_line = buildLineItem(null, 1, productID, Tools.uniInt(qtyString), "");
		}
		retGoodsVerifScreen.setReturnInfo(ledger, ldid, return_line.raise(1), quantity);

		// The ledger is unlocked once the screen has its values.
		ledger.unlock();
	}
    
	/**
	 * Updates the return section to reflect values from the selected row
	 * @param  orderId
		 * @return boolean of whether the update was ok
	 */
	protected boolean updateReturnGoodsEntryScreen(String orderId, EDynArray rowIDs) {
	  String type = "";
	  String reason = "";
	  String comment = "";
	  String restock = "";
	  String rga = "";

	  // Saved row parameters win: fields 2 to 6 are comment, reason, restock, type and RGA. Each
	  // empty one falls back to the default field at the top of the screen.
	  EDynArray params =  returnParametersHash.get(rowIDs.toString());
	  if (params != null && params.dcount() > 0) {
		comment  = params.toString(2);
	    reason= params.toString(3);
		restock= params.toString(4);
		type = params.toString(5);
		rga = params.toString(6);
	  }

	  if (comment == null ||  comment.isEmpty()) {
	  	comment = commentInput.getID();
	  	// The "**" placeholder text is never copied as a comment.
	  	if (comment != null && comment.startsWith("**")) {
	  		comment = "";
	  	}
	  }

	  if (type  == null || type.isEmpty()) {
			String typeID = typeInput.getID();
			if (typeID != null && !typeID.equals("")) {
				// Only the first character of the type ID is used as the return type code.
				type = typeID.substring(0,1);
			}
	  }

	  if (reason == null || reason.isEmpty()) {
		reason = reasonInput.getID();
	  }

	  if (restock == null || restock.isEmpty()) {
		restock = restockInput.getID();
	  }

	  if (rga == null || rga.isEmpty()) {
		rga = rgaInput.getID();
	  }

	  if (comment != null && !comment.isEmpty()) 
			retGoodsVerifScreen.setCommentField(comment);
	  if (reason != null && !reason.isEmpty())
			retGoodsVerifScreen.setReasonField(reason);
	  if (restock != null && !restock.isEmpty())
			retGoodsVerifScreen.setRestockField(restock);
	  if (type != null && !type.isEmpty())
			retGoodsVerifScreen.setReturnTypeField(type);
	  if (rga != null  && !rga.isEmpty())
	  		retGoodsVerifScreen.setRgaField(rga);

	  // The result depends only on whether the verification screen accepted the order.
	  boolean oid_ok = retGoodsVerifScreen.setOrderField(orderId);

	  if (!oid_ok) { 
     	return false;
      }
      return true;
	}    
      

      /**
       * Adds/Modifies the return lines
       * @return boolean true if we were successful
       */
      protected boolean processLastRow() {
            return processLastRow(null);
       }

      protected boolean processLastRow(TableInputChangeEvent ev) {
		// The row to save is always the last selected row, whatever row raised the event.
		lastRow = lastSelectedRow;
		if (lastRow < 0)
			return true;
		EDynArray tableQtyData;
		try {
			// A quantity cell that cannot be read is treated as nothing to save.
			tableQtyData = new EDynArray(table.getValueAtAbsolute(lastRow, 9));
		} catch (Exception e) {
			return true;
		}
		int lastQty = tableQtyData.toInt(1, 1, 1);
		if (!addRowToReturnOrder(lastRow, lastQty, ev)) {
			if(lastRow != -1){
				// When the save fails, the failed row is selected again so the user can correct
				// it.
				table.selectCellAt(lastRow, 8);
			}
			return false;
		}
		return true;
      }

      /**
       * Adds the contents of the row to the return order
       * @param row
       * @param quantity
      */
	private boolean addRowToReturnOrder(int row, int quantity, TableInputChangeEvent ev) {
	    boolean returnStatus = true;
		String orderId = table.getIDValueAt(row, 0);
		// A locked original order blocks the row. A non-zero quantity is cleared and an error
		// shown; a zero quantity passes silently.
		if (RecordLock.isRecordLocked("LEDGER", Tools.field(orderId, ".", 1), false)) {
			if (quantity != 0) {
				EclipseOptionPane.showErrorMessage("lockedOrder", ReturnGoodsEntry.this, orderId + " is locked. The lock needs to be released before continuing.");
				table.setValueAtAbsolute("", row, 9, false);
			}
			lastRow = -1;
			return true;
		}

		Ledger originalLedger = Ledger.readLedger(this, orderId,false, new EDynArray());
		String ldid = "";
		EDynArray id = table.getAdditionalData("IDS", row);
		if (id != null)
			ldid= Tools.field(id,"~",6);
		  
		EDynArray ledDetail = LedgerDetail.readLedgerDetail(originalLedger.getID(), ldid).getLDArray();
		// The original ledger is read only for its detail and unlocked right away.
		originalLedger.unlock();
		
		EDynArray rowID = table.getAdditionalData("IDS", row);
		EDynArray prevLineParams = returnParametersHash.get(rowID.toString());
		String productID = ledDetail.toString(LedgerDetail.PRODUCT_ID);
		String reason = retGoodsVerifScreen.getReasonValue().toString(1,1);
		// The line is built with the negated quantity. Returning 3 units writes -3 into the line
		// item.
		EDynArray return_line = buildLineItem(null, 1, productID, quantity*-1, reason);
		Ledger returnLedger; 
		String prev_ldid = "";
		// Fields 7 and later are kept from earlier parameters. Fields 1 to 6 are always refreshed
		// from the verification screen.
		EDynArray lineRetParams = new EDynArray(prevLineParams != null ? prevLineParams : "");
		lineRetParams.set(1, retGoodsVerifScreen.getOriginalOrderValue().toString(1,1));
		lineRetParams.set(2, retGoodsVerifScreen.getCommentFieldValue().toString(1));
		lineRetParams.set(3, retGoodsVerifScreen.getReasonValue().toString(1, 1));
		lineRetParams.set(4, retGoodsVerifScreen.getRestockingFieldValue().toString(1, 1));
		lineRetParams.set(5, retGoodsVerifScreen.getReturnTypeFieldValue().toString(1, 1));
		lineRetParams.set(6, retGoodsVerifScreen.getRgaNumberFieldValue().toString(1, 1));
		
		returnParametersHash.put(rowID.toString(), lineRetParams);
		
		// In the saved row parameters, field 7 holds the return order ID, field 8 that order's
		// line ID, field 9 the line data and field 10 the line number. A non-empty field 7 means
		// this row already has a line on a return order.
		if (prevLineParams !=null && !prevLineParams.toString(7).isEmpty()){
			// If no parameter or quantity changed, nothing is written. The row is just released by
			// resetting lastRow.
			if (!hasChanged(prevLineParams, lineRetParams, quantity)) {
				lastRow = -1;
				return true;
			}
			String returnID =  prevLineParams.toString(7);
			prev_ldid = prevLineParams.toString(8);
			int prevLineNum = prevLineParams.toInt(10);
			// The existing return line is rewritten in place: its line number and line ID are
			// reused, so no second line is added.
			return_line.set(1, 5, false);
			return_line.set(1, 6, prevLineNum);
			return_line.set(1, 9, prev_ldid);

			returnLedger = Ledger.readLedger(this, returnID, false, new EDynArray());
		    
		} else {
			// A row with no quantity and no earlier return line adds nothing. The verification
			// screen is told not to prompt for a save.
			if (quantity == 0 && prev_ldid.isEmpty()) {
				lastRow = -1; 
				retGoodsVerifScreen.setShowSavePrompt(false);
				return true;
			}
			// A new line goes onto a return order found or created by the consolidation checks in
			// findReturnOrder.
			returnLedger = findReturnOrder(originalLedger);
		}
	    
		// A quantity cleared to zero on a row that already has a return line deletes that line.
		if (quantity == 0 &&  !prev_ldid.isEmpty()) {
			boolean lastFlag= false;
			// When this is the only return counted, the delete is flagged as removing the last
			// line.
			if (count == 1) {
				lastFlag = true;
			}
			boolean skipCutWarning = true;
			boolean deleteStatus = OrderTools.deleteLineItem(returnLedger,prev_ldid,this, new EDynArray(),"",new EDynArray(prev_ldid),lastFlag,new EDynArray(skipCutWarning));
			// When an edit event triggered the delete and it fails, the cell goes back to its old
			// quantity and the row counts as handled.
			if (ev != null && !deleteStatus) {
				table.setValueAtAbsolute(ev.getOldID(), row, 9, false);
				lastRow = -1;
				return true;
			}
			// clear the stored parameters for this row.	
			returnParametersHash.put(rowID.toString(), null);
		} else if (quantity != 0){
			setLedger(returnLedger.getID(), null, "" + quantity, return_line);
			updateReturnGoodsEntryScreen(orderId, id);
			// The line is only added if the verification screen returns its parameters; null means
			// a check there failed.
			ArrayList<String> returnParams = retGoodsVerifScreen.checkAndGetParams(true);
			if (returnParams != null) {
				OrderTools.addLineItems(this, returnLedger, return_line, retGoodsVerifScreen, lineRetParams, prev_ldid);
				// Field 10 is expected to be filled by addLineItems with the new line number. If
				// it stays empty, the quantity cell is cleared and failure is reported.
				if (!lineRetParams.toString(10).isEmpty()){
					checkOrderOverrides(originalLedger, returnLedger);
					lastRow = -1;
				}
				else {
					returnStatus = false;
					table.setValueAtAbsolute("", row, 9, false);
				}
			    
			} else {
				returnStatus = false;
			}
		}
		// The item list is taken before update, and the order is then tested for being empty.
		EDynArray orderItems = new EDynArray(returnLedger.getField(Ledger.ITEMS_ON_GEN));
		
		returnLedger.update(this);
		// A return order left with no items is marked X and deleted, and it leaves the list of
		// orders to create.
		if (orderItems.dcount() <= 0){
			returnLedger.setField(Ledger.ORDER_STATUS, "X");
			returnOrders.remove(returnLedger.getID());
			deleteOrder(returnLedger);
		}
		// The order is locked again after every change, so it stays held while this screen works
		// on it.
		lockOrder(returnLedger);
		return returnStatus;
	}

	/**
	 * Checks if the return order is different then the original order for specific fields,
	 * and sets the overrides for those fields
 	 * @param originalOrder
	 * @param returnOrder
	 */
    private void  checkOrderOverrides(Ledger originalOrder, Ledger returnOrder) {
    	// The invoice number is field 5 of the row's "~"-delimited IDS. Its position in the
    	// original order's invoice list selects the generation whose tax jurisdiction and writer
    	// are copied.
    	EDynArray psubData = table.getAdditionalData("IDS", lastRow);
    	String invn = Tools.field(psubData, "~", 5);
    	int originalGEN = Tools.locate(invn, originalOrder.getField(Ledger.INVOICE_ID), 1);

    	if (checkTaxJur) {
    		String originalOrderTaxJur = originalOrder.getField(Ledger.TAX_JUR, originalGEN);
    		String returnOrderTaxJur = returnOrder.getField(Ledger.TAX_JUR);
    		if (!returnOrderTaxJur.equals(originalOrderTaxJur)) {
    			returnOrder.setField(Ledger.TAX_JUR, originalOrderTaxJur);
    			// A differing tax jurisdiction is also flagged as an override, so the copied value
    			// is kept.
    			returnOrder.setField(Ledger.TAX_JUR_OVRD, 1);
    		}   
    	}

    	if (checkWriter) {
    		String originalOrderWriter = originalOrder.getField(Ledger.WRITER, originalGEN);
    		String returnOrderWriter = returnOrder.getField(Ledger.WRITER);
    		if (!returnOrderWriter.equals(originalOrderWriter)) {
    			returnOrder.setField(Ledger.WRITER, originalOrderWriter);
    		}   
    	}
	}

    /**
     * Returns true if there are any differences between previous and latest parameter values
     * @param prevLineParams
     * @param lineRetParams
     * @param quantity
     * @return boolean 
     */
    private boolean hasChanged(EDynArray prevLineParams, EDynArray lineRetParams, int quantity) {
    	// Fields 1 to 6 are the values taken from the verification screen. Any difference counts
    	// as a change.
    	for (int i = 1; i <= 6; i++) {
    		if (!prevLineParams.get(i).equals(lineRetParams.get(i))) {
    			return true;
    		}
    	}

    	EDynArray oldLD = prevLineParams.get(9);
		// Return lines are stored with a negated quantity (see addRowToReturnOrder), so only
		// magnitudes are compared. A stored -5 against a newly entered 5 counts as unchanged.
		if (Math.abs(oldLD.toInt(1, 4)) != Math.abs(quantity)) {
    		return true;
    	}
    	return false;
    }


    /**
     * Deletes the order when its status goes from new to closed, or if the user elects not to commit the order
     * @param ledger
     * @return boolean
     */
	private boolean deleteOrder(Ledger ledger) {
        try {
			// The order is removed from the monitor before the host delete runs.
			OrderEntryMonitor.getInstance().unregister(ledger);
			OESubroutine subr = new OESubroutine(ledger, "OE.DEL.ORDER", 5);
			subr.setArg(0, ledger.getID());
			subr.setArg(1, ledger.getQSign());
			subr.setArg(2, true);
			subr.call();
			
			EDynArray actions = new EDynArray(subr.getArg(3));
			String err_msg    = subr.getArg(4);
			// A non-empty error message from the host means the delete failed, and the order is
			// not marked deleted.
			if (!err_msg.equals("")){
				EclipseOptionPane.showErrorMessage("OE.DEL.ORDER", this, err_msg);
				return false;
			}
			else {
				if (!actions.equals("")) {
					ActionManager.displayActions(this, actions);
				}
				// Common field 78 is cleared after a successful delete.
				Common.setField(78, "");
				ledger.setIsDeleted(true);
				return true;
			}
                    
	    } catch (SessionException e) {
			String msg = "Error encountered while calling OE.DEL.ORDER.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, getClass().getName(), e);
			LOGGER.error(msg, e, addlInfo);
		}
		return false;
	    }

	    /** 
	     * Looks at the hash map for returns and tries to find one that fits:
	     * If no return order is found with the same data on the original order, a new order is generated.
	     * @param  originalOrder
	     * @return Ledger
	     */
	    private Ledger findReturnOrder(Ledger originalOrder) {
	    	// lastRow must point at the row being added when this runs, because the original
	    	// order's generation is found from that row's IDS.
	    	EDynArray psubData = table.getAdditionalData("IDS", lastRow);
	    	String invn = Tools.field(psubData, "~", 5);
	    	int originalGEN = Tools.locate(invn, originalOrder.getField(Ledger.INVOICE_ID), 1);
	    	String po = originalOrder.getField(Ledger.CENTRAL_PO);
	    	String taxCode = originalOrder.getField(Ledger.TAX_JUR, originalGEN);
	    	String source = originalOrder.getField(Ledger.SALES_SOURCE, originalGEN);
	    	String inSalesman = originalOrder.getField(Ledger.SALESMAN_IN, originalGEN);
	    	String outSalesman = originalOrder.getField(Ledger.SALESMAN, originalGEN);
	    	String shipTo = originalOrder.getField(Ledger.SHIP_TO_ENTITY, originalGEN);
	    	String writer = originalOrder.getField(Ledger.WRITER, originalGEN);
	    	Ledger returnOrder = null;

	        // Only rows that already have a return order (field 7 of their parameters) are
	        // candidates.
	        Set<Map.Entry<String,EDynArray>> entrySet = previousHashTable.entrySet();    
	        Iterator<Map.Entry<String,EDynArray>> itr = entrySet.iterator();
	        while(itr.hasNext()) {
	        	Map.Entry<String,EDynArray> entry = itr.next();
	    	    String rowID = entry.getKey();
	    	    EDynArray data = entry.getValue();
	    	    EDynArray rowParams = returnParametersHash.get(rowID.toString());
	    	    if (rowParams == null || rowParams.toString(7).isEmpty()) {
	    	    	continue;
	    	    }
	    	    String returnOrderID =  rowParams.toString(7);
	    		String originalOrderID = data.toString(1, 1);
	 	    	Ledger ledger = Ledger.readLedger(this, originalOrderID, true, new EDynArray());
	 	    	// the first return order whose original order matches on all enabled checks is used.
	    	    if (!checksToDo || ((!checkCentralPO || po.equals(ledger.getField(Ledger.CENTRAL_PO))) && 
	    	    		(!checkTaxJur || taxCode.equals(ledger.getField(Ledger.TAX_JUR))) &&
	    	    		(!checkSalesSource || source.equals(ledger.getField(Ledger.SALES_SOURCE))) &&
	    	    		(!checkSalesmanIn||inSalesman.equals(ledger.getField(Ledger.SALESMAN_IN))) &&
	    	    		(!checkSalesman||outSalesman.equals(ledger.getField(Ledger.SALESMAN))) &&
	    	    		(!checkShipTo||shipTo.equals(ledger.getField(Ledger.SHIP_TO_ENTITY))) &&
	    	    		(!checkWriter||writer.equals(ledger.getField(Ledger.WRITER))))) {
	    	    	returnOrder = Ledger.readLedger(this, returnOrderID, false, new EDynArray());
	    	    	break;
	    	    }
	        }
	        // A new order is created only when no existing return order matches. It is billed and
	        // shipped to the original generation's entities.
	        if (returnOrder == null) {
				String bt = originalOrder.getField(Ledger.BILL_TO_ENTITY, originalGEN);
				String st = originalOrder.getField(Ledger.SHIP_TO_ENTITY, originalGEN);
				String date = dateInput.getID();
	    		String shpBr = branchInput.getID();
				String prcBr = shpBr;
				// The terminal's branch, when set, is used as the pricing branch instead of the
				// return branch.
				String terminalPrcBr = TTYData.getField(1);
				if (!terminalPrcBr.isEmpty()) {
					prcBr = terminalPrcBr;
				}
				LedgerGen ledGenOrder = LedgerGen.createNewOrder(this, "S", prcBr, "", shpBr, bt, st, salesSourceInput.getID(), date,  date, null, null, "", false, false, "B");
	    		returnOrder = ledGenOrder.getLedger();
	    	}
	    	// returnOrders holds each ID once, however many rows share the order.
	    	if (!returnOrders.contains(returnOrder.getID())) {
	    		returnOrders.add(returnOrder.getID());
	    	}

			return returnOrder;
		}
	    
	    /**
	     * Saves and displays the history files
	     */
	    @Override
	    protected void displayData() {
		selectionCriteria.set(1, pricelineInput.getID());
		selectionCriteria.set(2, buylineInput.getID());
		selectionCriteria.set(10, productInput.getID());
		selectionCriteria.set(12,1,customerPoInput.getID());
		super.displayData();
            }
            

    /**
     * Creates all returns from the return hash.
     */
    protected void createReturns() {
    	// The button stays disabled during creation and is re-enabled only if saving the current
    	// row fails.
    	createButton.setEnabled(false);
    	// save the row being edited first
      	if (!processLastRow()) {
          createButton.setEnabled(true);
      	  return;
        }
      	if (!returnOrders.isEmpty()){
      		// Statuses are set before the notification and before each order is opened.
      		setFinalStatus();
      		sendNotification(returnOrders);
      		for (String orderID: returnOrders) {
      			Tools.viewEditString(null, orderID, false);
      		}
      		// After creation, all per-session row, parameter, order and count state is reset.
      		previousHashTable.clear();
      		returnParametersHash.clear();
      		update();
      		returnOrders.clear();
      		count = 0;
      		returnCurrentCount = 0;
      		lineCountOnCustomer.clear();

                  setCountText();
      	} else {
      		EclipseOptionPane.showMessageDialog("closeMessage", this, "Return order has been canceled.", getTitle(), EclipseOptionPane.INFORMATION_MESSAGE);
      		// With no return orders, only the stored rows are cleared.
      		previousHashTable.clear();
      		update();
      	}
    }

    /**
     * Builds the line item with appropriate fields
     * @param data
     * @param line
     * @param productID
     * @param quantity
     * @param reason
     * @return the line item data
     */
    protected EDynArray buildLineItem(EDynArray data, int line, String productID,int quantity, String reason) {
      EDynArray addData;
      if (data == null)
        data = new EDynArray();
      
      Product product = new Product(productID);

      data.set(line, 1, productID);
      data.set(line, 2, Integer.toString(quantity));
      // The default selling unit comes from the product, using the "S" unit type.
      data.set(line, 3, product.getDefaultPerAlpha("S"));
      data.set(line, 5, true);
      data.set(line, 6, "1");
      data.set(line, 11, false);

      addData = new EDynArray();
      addData.set(2, reason);
      // The reason goes into the line's attribute 10 as a lowered array.
      data.set(line, 10, addData.lower(2));
      return data;
    }

    @Override
	public boolean windowCloseAllowed() {
      if (!view_only && returnOrders.size() > 0) 	
      {	String message = "Do you want to create the returns now?\nAnswering 'No' will cause these return items to be deleted.";
        int ans = EclipseOptionPane.showYesNoCancelDialog("closingPane", this, message);
        // A 6 answer creates the returns and a 1 answer cancels them. Any other answer keeps the
        // window open.
        if(ans == EclipseOptionPane.YES_OPTION) {
          createReturns();
        }
        else if(ans == EclipseOptionPane.NO_OPTION)
          cancelReturns();
        else
          return false;
      }
      return true;
    }

    private void cancelReturns() {
    
      for (String orderID: returnOrders){
		Ledger order = Ledger.readLedger(this, orderID, false, new EDynArray());
		// Each pending order gets status X before it is deleted.
		OrderTools.updateStatus(this, order, "X", 1);
		deleteOrder(order);
	
      }

    }

    /**
     * Sends a notification about generated returns to be displayed in the notification window
     * @param returnList  an arraylist of generated returns
     */

    protected void sendNotification(ArrayList<String> returnList) {
	    StringBuilder message = new StringBuilder("New returns generated: ");
    	    for (String orderID: returnList){
    		message.append(orderID);
    		message.append(" ");
    	    }
    	    MessageDispatcher.sendMessage("ReturnGoodsEntry",EclipseSession.getUserID(), "MESSAGE", message.toString(), "");
    }
    
    /**
     * Sets the final status of all returns
     */
    protected void setFinalStatus(){
      
      for (String orderID: returnOrders) {
      
	Ledger returnLedger = Ledger.readLedger(this, orderID, false, new EDynArray());
        // The order is unlocked before its status is set to C at its current generation.
        returnLedger.unlock();
        int gen = returnLedger.getGen();
	String error =OrderTools.updateStatus(this, returnLedger, "C", gen, "","", null, false,true);
	if (!error.equals("")){
	  EclipseOptionPane.showErrorMessage("update status", this, error, getTitle());
	}
      }

    }

	    /**
     * Verifies a required date exists
     * @return boolean 
     */     
       private boolean doRequireDate() {
	 String err_msg = checkRequiredDate(false, false);
	 if (!err_msg.equals("")) {	   
	   EclipseOptionPane.showErrorMessage("InitOrderDialog", this, err_msg);
           dateInput.requestFocus();
           return false;
	 }
	 return true;
       }

    /**
     * Checks if the required date is ok
     * @param display_msg 
     * @param creatingNewOrder 
     * @return String
     */           
    protected String checkRequiredDate(boolean display_msg, boolean creatingNewOrder) {
	String err_msg = "";
	String ship_date = dateInput.getID();
    
	if (ship_date.equals("")) {
	    err_msg = "You must enter a required date";
            if(display_msg){	    
           	EclipseOptionPane.showErrorMessage("EnterRequiredDate", this, err_msg);
	    }
	    return err_msg;
	}
    
	if (host_date == null) 
    	    host_date = ToolsDateTime.getHostDate();
	    // Dates are compared as whole numbers, so ship_date and host_date must both be numeric
	    // strings in the same date format. Integer.parseInt throws on anything else.
	    if (Integer.parseInt(ship_date) < Integer.parseInt(host_date)) {
	      String disp_host_date = ToolsDateTime.convertEclipseDate(host_date);
	      err_msg = "Required date cannot be before today : " + disp_host_date;
              if(display_msg){			      
                EclipseOptionPane.showErrorMessage("RequiredBeforeToday", this, err_msg);
	      }
	      return err_msg;
	    }
	
	int ord_type = 1;
	// Ship dates on or before the G/L close date are refused.
	String gl_close_date = GLAuto.getGLCloseDate(ord_type);
    	if (ship_date != null && !ship_date.equals("") &&
                gl_close_date != null && Tools.uniInt(ship_date) <= Tools.uniInt(gl_close_date)) {
	    err_msg = "Ship Date is in a Closed G/L Accounting Period.";
            if(display_msg){	      
         	EclipseOptionPane.showErrorMessage("ShipClosedGLPeriod", this, err_msg);
    	    }
    	    return err_msg;
    	}
		
       	return err_msg;
    }


    
    /**
     * This will lock the order so no one else is able to lock it.
     * @param order
     */
    private void lockOrder(Ledger order) {
	try{
	    OESubroutine subr      = new OESubroutine(order, "OE.LOCK.LED", 10);
	    subr.setArg(0, order.getID());
	    subr.setArg(2, 1);
	    // This screen's name is passed to the host lock routine in argument 9.
	    subr.setArg(9, "ReturnGoodsEntry.java");
	    subr.call();
	}
	catch (Exception e) {
	    String msg = "Unable to lock the order on the host.";
	    String addlInfo = ErrorLogDialog.showDialog(this, msg, ReturnGoodsEntry.class.getName(), e);
	    LOGGER.error(msg, e, addlInfo);
	}
    }
}
