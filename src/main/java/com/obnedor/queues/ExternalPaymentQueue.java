/*
 * Shows a filterable table of external payment lines so a user can tick lines, total their
 * amounts, change deposit statuses and save them, or post a reversal or an on-account payment
 * against one line. The filter inputs feed buildFilterData, and update hands the search to a
 * worker thread. Each row the search delivers through itemFound is added to the table along with
 * per-row keys used later by saving, order viewing and the payment dialogs. A shared changed flag
 * and a per-row DATA_CHANGED marker track status edits until saveData sends them to the
 * EPRQ.UPDATE subroutine. A running total of ticked amounts is kept in the status bar.
 */
package com.obnedor.queues;

import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SearchItemDialog;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.orderentry.ar.ExternalPaymentDialog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.EditabilityVerifier;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * Screen to view posted external payment lines for reconciliation.
 * 
 */
@SuppressWarnings("serial")
public class ExternalPaymentQueue extends ContentPane
	implements SearchListener, TableInputChangeListener, ActionListener, EditabilityVerifier
{

    /** Branch info */
    protected BranchInputField branchField;
    
    /** Deposit status input */
    protected InputField statusInput;
    
    /** Update button */
    protected EButton updateButton;
    
    /** Main input field panel */
    protected JPanel inputFieldPanel;
    
    /** total selected amount info label */
    protected JLabel info_label;
    
    /** Payment line table */
    protected EclipseTable table;

    /** Table view manager */
    protected DefaultViewManager viewManager;
    
    /** The menu */
    private EMenu[] menus;

    /** The search dialog */
    private SearchItemDialog search_dialog;
    
    /** Widget parameters passed in */
    private WidgetParameters param;
    
    /** line information label */
    private JLabel line_label;
    
    /** Table default sort */
    private TableSortDescriptor sort;
    
    /**
     * Set by a deposit-status edit in inputValueChanged and cleared only by a successful saveData
     * or by resetChangedFlags; confirmUpdate asks about saving only while it is true.
     */
    private boolean changed = false;
    
    /**
     * Parallel ID/display lists: the status pair gets an extra leading ALL/All entry, the external
     * pair comes straight from the control record.
     */
    protected EDynArray statusDisps,externalDisps,statusIDS, externalIDS;
    
    /** text input field */
    protected InputField externalPaymentSrc;
    
    /** date input field */
    protected DateInput startDateInput,endDateInput;
    
    /**
     * Running sum of the Amount column IDs of ticked rows, adjusted on each tick or untick and
     * reset to 0 whenever the table is reloaded.
     */
    private long totalSelectedAmt = 0;
    
    /**
     * Control record read once in initContent: attributes 1 and 2 feed the payment source choices,
     * 3 and 4 the deposit status choices.
     */
    private EDynArray controlIds;
    
    /**
     * Prompt labels for the over/under payment dialog; the first one's text is set per call in
     * handleOverOrUnderPaymentImpl.
     */
    private JLabel[] overOrUnderPayPrompts;
    
    /**
     * Amount and comment inputs reused by every over/under payment dialog and cleared before each
     * showing.
     */
    private InputField[] overOrUnderPayInputs;
    
    /** Manual payments text input field */
    private InputField manualPayments;
    
    // Constants
    private static final String RECORD_ID = "RecID";

    /**
     * Per-row key holding attribute value 1 of the search result; it is stored but not read again
     * in this class.
     */
    private static final String RECORD_SORTBY = "RecSortBy";

    /**
     * Per-row key set to 1 when a row's deposit status changes; saveData sends only rows whose
     * value reads as true.
     */
    private static final String DATA_CHANGED = "changed";
    
    /**
     * Per-row key holding the order number from search value 4; editItem and viewDetail read it.
     */
    private static final String ORDER = "order";
    
    /**
     * Per-row key holding search value 11, sent as the third field of each saved line.
     */
    private static final String ORDERNUM = "orderNum";

    
    /**
     * Create the page loading the parameters.
     * 
     * @param param
     *            The parameter set to initialize from
     */
    public ExternalPaymentQueue(WidgetParameters param)
    {
        // Stored so frameOpened can fill the filters and run the search at once; the no-argument
        // constructor leaves it null, so the user must press Update.
        this.param = param;
    }

    /**
     * Constructor.
     */
    public ExternalPaymentQueue()
    {
        // Do Nothing
    }

    /** Initialize the page based on parameters */
    protected void initParam()
    {
		branchField.setSelectedBranches(new EDynArray(param.getNonNullParamValue("branch").
				replace(',', '\u00fd')));
		branchField.setDisplayString(param.getNonNullParamValue("branch display").toString());

        // The status ID is found in statusIDS, and the position found picks the display text from
        // the parallel statusDisps list.
        String selectedStatus = param.getNonNullParamValue("status");
        int statusPos = Tools.locate(selectedStatus, statusIDS, 1, 0);
        statusInput.setID(selectedStatus);
        statusInput.setDisplayString(statusDisps.get(1, statusPos).toString());
        
        String selectedExternalType = param.getNonNullParamValue("external");
        this.externalPaymentSrc.setValue(selectedExternalType);
        
        // Dates are set as IDs, not display strings, so the values must already be in the input's
        // ID form.
        String selectedStartDate = param.getNonNullParamValue("startDate");
        startDateInput.setID(selectedStartDate);
        String selectedEndDate = param.getNonNullParamValue("endDate");
        endDateInput.setID(selectedEndDate);
        String manualPay = param.getNonNullParamValue("manualPay");
        manualPayments.setValue(manualPay);        
    }

    /**
     * Initialize the content.
     * 
     * @see com.obnedor.ContentPane#initContent()
     */
    public void initContent()
    {
        // Must run before createInputs and createTable, which build their choice lists from this
        // record.
        controlIds = Tools.readControlRecord("EXTERNAL.PAYMENT.SOURCES");
        
        // Create input fields
        createInputs();
        // The panel wraps the fields createInputs just made, so this order is required.
        createInputPanel();

        // Create table
        createTable();

        // Add '<space>' key action for table
        InputMap imap = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // The Space key is bound on the table's ancestor input map so it toggles ticks while focus
        // is anywhere inside the table.
        ActionMap amap = table.getActionMap();
        EAction action = new EAction(this)
        {
            @Override
            public void runAction(ActionEvent evt)
            {
                // Toggles the Select column of every selected row and changes the total directly.
                // For example, with a total of 0 and two unticked rows whose Amount IDs are 1250
                // and 300, the total becomes 1550; pressing Space again returns it to 0.
                if (table.getSelectedRowCount() > 0)
                {
                    int col = table.getSelectedColumn();
                    int rows[] = table.getSelectedRows();
                    String strAmt = "";
                    for (int i = 0; i < rows.length; i++)
                    {
                        int row = rows[i];
                        // Column 6 is Amount and column 0 is Select, using the table's zero-based
                        // column indexes.
                        strAmt = table.getIDValueAt(row, 6);
                		boolean selected = Tools.uniBoolean(table.getIDValueAt(row, 0));
                		int newVal = 0;
                		if (!selected) {
                			newVal = 1;
                		        totalSelectedAmt += Tools.uniLong(strAmt);
                		}
                		else { 
                		    totalSelectedAmt -= Tools.uniLong(strAmt);
                		} 
                		// The new value is written with false as the last argument, while
                		// toggleTableSelection passes true.
                		table.setIDValueAt(newVal, row, 0, false);
                    }
                    
                    info_label.setText(Tools.oconvMR(totalSelectedAmt, 2));
                    // Moves the cursor to the row after the last selected one, or stays on the
                    // last row. With 10 rows and row 4 last selected, row 5 is chosen; with row 9
                    // last selected, row 9 stays selected.
                    int next_row = rows[rows.length - 1] + 1;
                    if (next_row < table.getRowCount())
                    	table.selectCellAt(next_row, col);
                    else
                    	table.selectCellAt(table.getRowCount() - 1, col);
                }
            }
        };
        amap.put("select_action", action);
        imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0, false), "select_action");

        // Create record line label
        line_label = table.getLineInfoComponent();
        // Shows the running tick total as text from Tools.oconvMR with 2 as its second argument.
        info_label = new JLabel();
        info_label.setForeground(UIManager.getColor("EclipseLabelValueColor"));
        
        // Create and add to ContentPane
        EclipseStatusBar esb = new EclipseStatusBar();
        // A blank label takes the widest slot and weight 1.0, which pushes the total and line
        // labels to the right.
        esb.add("", new JLabel(), 35, 1.0);
 		esb.add("Total selected amount : ", info_label, 20, 0.4);
 		esb.add("Line ", line_label, 9, 0.2);
        setLayout(new BorderLayout());
        add(inputFieldPanel, BorderLayout.NORTH);
        add(table.getScrollContainer(), BorderLayout.CENTER);
        add(esb, BorderLayout.SOUTH);
        setPreferredSize(new Dimension(950, 400));

        // Setup search
        search_dialog = new SearchItemDialog(this, "Search Items", "Selecting items ....", 2500);
        // The pane receives each found row through itemFound and the end of the search through
        // searchEnded.
        search_dialog.addSearchListener(this);
        search_dialog.enableUDBackloading(table);
        
        // Create the OVerUnder Pay inputs
		overOrUnderPayPrompts = new JLabel[2];
		overOrUnderPayInputs = new InputField[2];
		overOrUnderPayPrompts[0] = new JLabel("");
		overOrUnderPayPrompts[1] = new JLabel("Comments");
		NumberInput amtInput = new NumberInput("Amount", 2, true);
		// The amount input allows up to 11 characters, 8 integer places and no negative values.
		amtInput.setMaximumCharacters(11);
		amtInput.setIntegerPlaces(8);
		amtInput.setNegativesAllowed(false);
		overOrUnderPayInputs[0] = amtInput;
		overOrUnderPayInputs[1] = new InputField("Comments", null, -1, true);
    }

    /** Create the menus */
    private void createMenus()
    {
        // Menu commands reach actionPerformed through their text, so item labels must match the
        // strings tested there.
        menus = new EMenu[3];
        menus[0] = new EMenu("File", 'F');
        menus[0].setParentPane(this);
        menus[0].addItem("Save", 'S', 0, this);
        menus[0].addSeparator();
        menus[0].addItem("View Detail", 'T', 0, this);
        menus[0].addSeparator();
        menus[0].addExitItem(this);
        menus[1] = new EMenu("Edit", 'E');
        menus[1].addItem("Under Payment Received", 'U', 'U', this);
        menus[1].addItem("Over Payment Received", 'O', 'O', this);
        menus[2] = new EMenu("Inquiry", 'Q', this, this);
        menus[2].addItem("View Order", 'V', 'W', this);
        menus[2].addItem("Edit Order", 'E', 'E', this);
    }

    /**
     * Set all of the menu items disabled or enabled.
     * 
     * @param setting
     *            The setting to use
     */
    private void setMenusEnabled(boolean setting)
    {
        // Menus exist only after getExternalMenus has been called, so an earlier call does
        // nothing.
        if (menus != null)
        {
            for (int i = 0; i < menus.length; i++)
            {
                for (int j = 0; j < menus[i].getItemCount(); j++)
                {
                    JMenuItem item = menus[i].getItem(j);
                    if (item != null)
                    {
                        // Exit and Log stay usable even while the queue is empty or not yet
                        // loaded.
                        if (item.getText().equals("Exit") || item.getText().equals("Log"))
                            item.setEnabled(true);
                        else
                            item.setEnabled(setting);
                    }
                }
            }
        }
    }

    /** Create the input fields */
    private void createInputs()
    {
        // Create and set the branch input
        branchField = new BranchInputField("branchInput", 10, true,false);
        branchField.setPreferredWidth(15);
        branchField.setAsInitialIDField(true);
        
        // Prefixing ALL/All puts the "all statuses" choice at position 1; table cells use
        // controlIds 3 and 4 without this entry, so All is offered only as a filter.
        statusIDS = new EDynArray("ALL\u00fd"+controlIds.get(3));
        statusDisps = new EDynArray("All\u00fd"+controlIds.get(4));                

        // Create and set the status input
        statusInput = new InputField("SELECT", new DataValidation(statusIDS,statusDisps), 20, false);
        statusInput.setValue("All");
        statusInput.setID("All");
        statusInput.setPreferredWidth(10);

        // Payment source has no default and is required; updateImpl refuses to search while its ID
        // is blank.
        externalIDS = new EDynArray(controlIds.get(1));
        externalDisps = new EDynArray(controlIds.get(2));                
        externalPaymentSrc = new InputField("pmtSource", new DataValidation(externalIDS,externalDisps), 25, false);
        externalPaymentSrc.setIsRequired(true);
        
        //Date inputs
        startDateInput = new DateInput("StartDate", true);
        endDateInput = new DateInput("EndDate", true);
        
        // Create update button
        updateButton = new EButton("update", "Update", 'p', this);
        
        // Manual Payments
        manualPayments = new InputField("manualPayments", new DataValidation(",Include,Exclude,Only"), 8, true);
        // Manual payments defaults to Include, so a first search covers manual and non-manual
        // lines unless the user changes it.
        manualPayments.setValue("Include");
    }

    /**
     * Create the input field panel.
     */
    private void createInputPanel()
    {
        // Create the layout
        GridBagConstraints gc = new GridBagConstraints();
        // First row of the grid holds branch, status, source and manual filters, each stretched
        // with equal weight.
        gc.gridx = 0;
        gc.gridy = 0;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        inputFieldPanel = new JPanel(new GridBagLayout());
		inputFieldPanel.add(createTitledBox("Branch/Tr/All", branchField), gc);
 		gc.gridx++;
 		inputFieldPanel.add(createTitledBox("Deposit Status", statusInput), gc);
 		gc.gridx++;
 		inputFieldPanel.add(createTitledBox("Payment Source", externalPaymentSrc), gc);
 		gc.gridx++;
 		inputFieldPanel.add(createTitledBox("Manual Payments", manualPayments), gc);
 		// Second row holds the date range and the Update button, which is centred, not stretched,
 		// with a smaller weight.
 		gc.gridx = 0;
		gc.gridy++;
		inputFieldPanel.add(createTitledBox("Starting Date", startDateInput), gc);
		gc.gridx++;  
		inputFieldPanel.add(createTitledBox("Ending Date", endDateInput), gc);		
		gc.gridx++; 
        gc.weightx = 0.2;
        gc.fill = GridBagConstraints.NONE;
        gc.anchor = GridBagConstraints.CENTER;
        inputFieldPanel.add(updateButton, gc);
    }
    
    /** Create the table */
    private void createTable()
    {
        // Deposit status validation from the control record
    	EDynArray ids =  controlIds.get(3);
    	// Deposit status cells validate against the same control record lists as the filter, minus
    	// the ALL entry.
    	EDynArray disps = controlIds.get(4);             
    	DataValidation depositValidation = new DataValidation(ids,disps);
        // Column indexes used throughout the class: 0 Select, 1 Order number, 6 Amount, 7 Deposit
        // Status. itemFound fills positions 1 to 12 in this order.
        EclipseTableColumn[] cols = new EclipseTableColumn[12];
        cols[0] = TableColumnFactory.createCheckBoxColumn("Select", true, 10);
        cols[0].setTotalLabel("Totals", 0);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Order #", false, 15);
 		cols[2] = TableColumnFactory.createReadOnlyColumn("Customer", false, 30);
 		cols[3] = TableColumnFactory.createDateColumn("Applied Date", false, 10);
 		cols[4] = TableColumnFactory.createReadOnlyColumn("Time", false, 12);
 		cols[5] = TableColumnFactory.createReadOnlyColumn("Payment Source", false, 12);
 		cols[6] = TableColumnFactory.createNumberColumn("Amount", 2, 2, false, 15);
 		// Amount is the only totaled column; its total is labelled in the Select column.
 		cols[6].setIsTotaled(true);
        cols[7] = TableColumnFactory.createInputTableColumn("Deposit Status", depositValidation, -1, false, false, true, 6);
        cols[8] = TableColumnFactory.createBranchColumn("Branch", false, 4, true, true, 10);
        cols[9] = TableColumnFactory.createReadOnlyColumn("Transaction Reference", false, 15);
        cols[10] = TableColumnFactory.createReadOnlyColumn("Manual", false, 10);
        ImageBooleanCellRenderer image_renderer = new ImageBooleanCellRenderer(ImageLoader.getImageIcon("accept.png"));
        cols[10].setCellRenderer(image_renderer);
        cols[11] = TableColumnFactory.createDateColumn("Payment Date", false, 10);
 		// The single view shows Transaction Reference before Deposit Status and leaves out Branch
 		// (8) and Payment Date (11).
 		TableView[] views = new TableView[1];
 		views[0] = new TableView("Customer", new int[]
 		{ 0, 1, 2, 3, 4, 5, 6, 9, 7,10});

 		viewManager = new DefaultViewManager(cols, views, this);
 		table = new EclipseTable(viewManager, false, true, true);
        // Popup labels reuse the menu command strings, so both routes share the same branches in
        // actionPerformed.
        table.addPopupItem("View Order", this);
        table.addPopupItem("Edit Order", this);
        table.addPopupSeparator();
        table.addPopupItem("View Detail", this);
        table.addPopupSeparator();
        table.addPopupItem("Under Payment Received", this);
        table.addPopupItem("Over Payment Received", this);
        table.addPopupSeparator();
        table.addPopupItem("Select All", this);
        table.addPopupItem("Clear Selections", this);
        table.setHelpID("TABLE");
        // Editability and input changes are routed back to verifyEditability and
        // inputValueChanged.
        table.setEditabilityVerifier(this);
        table.addTableInputChangeListener(this);
        table.setToolTipEnabled(true);

        // Setup default sort (sorts first column)
        sort = new TableSortDescriptor();
        sort.addColumn(0, 1);
        // Kept in a field so searchEnded can reapply this sort when the table has no saved sort.
        table.setSort(sort);

        // Add table to ID only Components
        addIDOnlyComponent(table);
    }

    /**
     * Does this content pane have menus?
     * 
     * @see com.obnedor.ContentPane#hasExternalMenus()
     */
    public boolean hasExternalMenus()
    {
        return true;
    }

    /**
     * Get the menus.
     * 
     * @see com.obnedor.ContentPane#getExternalMenus()
     */
    public Component[] getExternalMenus()
    {
        // Menus are built lazily on first request and reused afterwards.
        if (menus == null)
            createMenus();
        return menus;
    }

    /**
     * Get the title of the pane.
     * 
     * @see com.obnedor.ContentPane#getTitle()
     */
    public String getTitle()
    {
        return "External Payment Reconciliation Queue";
    }

    /**
     * Create and return a titled box of the component passed in
     * 
     * @param title
     *            The title to use
     * @param com1
     *            The component to use
     * @return The created jpanel
     */
    private JPanel createTitledBox(String title, Component com1)
    {
        // Wraps one component in a titled border; used for every filter field on the input panel.
        JPanel p = new JPanel(new BorderLayout());
        p.add(com1, BorderLayout.CENTER);
        p.setBorder(BorderFactory.createTitledBorder(title));
        return p;
    }

    /** Do something when the frame is opened */
    public void frameOpened(EclipseFrameEvent e)
    {
        // Menus start disabled and are enabled only by searchEnded once rows exist.
        if (search_dialog != null)
            search_dialog.setPreferedSearchLength(this, false);
        setMenusEnabled(false);
        // Only a pane built with parameters fills its filters and searches on opening.
        if (param != null)
        {
            initParam();
            update();
        }
    }

    /**
     * Are we allowed to close this window?
     * 
     * @return true if the window may close; pending changes are saved if the user asks to.
     */
    public boolean windowCloseAllowed()
	{
	    // A response of 0 keeps the window open, 6 saves and allows closing only if saveData
	    // succeeds, and any other value, including the 1 confirmUpdate returns when nothing
	    // changed, allows closing.
	    int save_ok = confirmUpdate();
	    if (save_ok == 0)
	    {
	        return false;
	    }
	    else if (save_ok == 6)
	        return saveData();
	    return true;
	}

    /**
     * Handle and action performed on the page.
     * 
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e)
    {
        String cmd = e.getActionCommand();
        // Commands are matched by their visible label text; an unmatched command is ignored.
        if (cmd.equals("Exit"))
            closeWindow();
        else if (cmd.equals("Update"))
        {
            // Reloading clears unsaved edits, so Update first offers to save and does nothing if
            // the user cancels or saving fails.
            if (windowCloseAllowed())
                update();
        }
        else if (cmd.equals("View Order"))
            editItem(true);
        else if (cmd.equals("Edit Order"))
            editItem(false);
        else if (cmd.equals("Under Payment Received"))
            handleOverOrUnderPayment(true);
        else if (cmd.equals("Over Payment Received"))
            handleOverOrUnderPayment(false);
        else if (cmd.equals("View Detail"))
            viewDetail();
        else if (cmd.equals("Save"))
            saveData();
        else if (cmd.equals("Select All"))
            toggleTableSelection(true);
        else if (cmd.equals("Clear Selections"))
            toggleTableSelection(false);
    }

    /**
	 * @param isUnderPayment
	 *            true for an underpayment reversal; false for an overpayment on account
	 */
	private void handleOverOrUnderPayment(final boolean isUnderPayment)
	{
		// Runs the dialog-and-subroutine work on a worker tied to this pane rather than on the
		// calling thread.
		new EclipseThreadWorker()
		{			
			@Override
			protected Void run()
			{
				handleOverOrUnderPaymentImpl(isUnderPayment);
				return null;
			}					
		}.runWithContentPane(this);
	}

	/**
	 * @param isUnderPayment
	 *            true for an underpayment reversal; false for an overpayment on account
	 */
	private void handleOverOrUnderPaymentImpl(boolean isUnderPayment)
	{
		// Uses only the lead selected row, even when several rows are selected.
		int row = table.getSelectedRow();
        if (row < 0)
            return;
        // The order number comes from the displayed Order # column; a blank value stops with an
        // error.
        String oid = table.getDisplayValueAt(row, 1);
        // does error check. should be non-empty, otherwise stop and
		// exit.
        if (oid.trim().equals(""))
        {
            EclipseOptionPane.showErrorMessage("payGenErr", this, "Invalid Payment Generation");
            return;
        }
        
        // The record ID stored by itemFound identifies the payment line to the subroutine.
        String recordId = table.getAdditionalData(RECORD_ID, row).toString();

        // transactionRef is the value Tools.field returns for delimiter "~" and position 1, and it
        // appears only in the dialog title.
        String transactionRef = Tools.field(recordId, "~", 1);
		// does error check. should be non-empty, otherwise stop and
		// exit.
		if (recordId.trim().equals("")) {
		    EclipseOptionPane.showErrorMessage("payGenErr", this, "Empty Transaction Id");
		    return;
		}
		// A negative payment amount ends the method silently, without a message.
		double paymentAmnt = Tools.uniDouble(table.getDisplayValueAt(row, 6));
		if (paymentAmnt < 0) {
		    return;
		}
		// various title message
		String title = "";
		String subrName = "";
		int noOfArgs = 0;
    	
        // Underpayment calls SOE.REVERSE.EXTERNAL.PAY with 5 arguments; overpayment calls
        // SOE.EXTERNAL.POA with 6, the extra slot returning a new order number.
        if (isUnderPayment) 
        	{
        	overOrUnderPayPrompts[0].setText("Amount to Reverse");
        	subrName = "SOE.REVERSE.EXTERNAL.PAY";
        	title = "Underpayment Reversal (Transaction - "+ transactionRef + ")";
        	noOfArgs = 5;
    	}
        else
        {
        	subrName = "SOE.EXTERNAL.POA";
        	overOrUnderPayPrompts[0].setText("Amount to Pay On Account");
        	title = "Overpayment Account Pay (Transaction - "+ transactionRef + ")";
        	noOfArgs = 6;
    	}
        EDynArray OverOrUnderPayData = null;
        double amountToProcess = 0.0;
		String reason = "";							
		// Cleared so values typed in an earlier dialog do not carry over.
		overOrUnderPayInputs[0].clearValue();
		overOrUnderPayInputs[1].clearValue();
		OverOrUnderPayData = EclipseOptionPane.showInputDialog("OverUnderPayment", this, overOrUnderPayPrompts, overOrUnderPayInputs, title, true);
		// An empty result means the dialog returned no data, and nothing further happens.
		if (OverOrUnderPayData.dcount() > 0) {
		    reason = overOrUnderPayInputs[1].getDisplayString();
		    // An amount displayed as 0.00 is rejected; any other amount goes on using its ID
		    // value.
		    if (!overOrUnderPayInputs[0].getDisplayString().trim().equals("0.00"))
		    {
		    	 amountToProcess = Tools.uniDouble(overOrUnderPayInputs[0].getID());
		    	 
		    	// A reversal larger than the line's paid amount is refused. For example, with
		    	// 100.00 paid, a reversal of 120.00 shows an error, while one of 60.00 is sent.
		    	if ((isUnderPayment) && (amountToProcess > paymentAmnt)) {
		    		EclipseOptionPane.showErrorMessage("InvalidReversalAmt", this
		    			, "Reversal amount can not be more than amount paid on the generation");
		    		return;
		    	}
		    	// Arguments 0 to 3 are inputs: record ID, order number, amount and reason.
		    	// Argument 4 returns an error message, blank on success.
		    	EclipseSubroutine subr = new EclipseSubroutine(subrName, noOfArgs);
		    	subr.setArg(0, recordId);
		    	subr.setArg(1, oid);
		    	subr.setArg(2, amountToProcess);
		    	subr.setArg(3, reason);
				try
				{
					// A SessionException is only printed to the console; the user gets no message.
					subr.call();
					String errMsg = subr.getArg(4);
					if (errMsg.trim().equals("")) {
						TextAreaInput textArea = new TextAreaInput("textAreaInput");
			    		textArea.setEnabled(true);
			    		textArea.setEditable(false);					
						String successMsg = "";
						if (!isUnderPayment) {
							// On an overpayment, argument 5 holds the new order number, which is
							// shown in the read-only success text.
							String newOid = subr.getArg(5);
							successMsg = "Account Payment successful, order no- " + newOid;
							textArea.setDisplayString(successMsg);							
						} else {
							// The table is not refreshed here; the success message asks the user
							// to update the queue.
							successMsg = "Reverse payment successful, Please update queue to view.";
							textArea.setDisplayString(successMsg);
						}						
						EclipseOptionPane.showMessageDialog("newPoaOrder", this, textArea);
					} else {
		    			EclipseOptionPane.showErrorMessage("overOrUnderPaymentError", this, errMsg);
		    		}
				}
				catch (SessionException e)
				{
					e.printStackTrace();
				}
		    }
		    else
		    	EclipseOptionPane.showErrorMessage("NoZeroAmount", this, "Please enter amount greater than zero");
		}
	}

	/**
     * Set all of the rows selected or unselected
     * 
     * @param selectAll
     *            true for select all; false to clear all
     */
    private void toggleTableSelection(boolean selectAll)
    {
        // Writes only rows whose Select state differs from the target, so an already-ticked row is
        // not written again on Select All.
        int rows = table.getRowCount();
        int selected = 0;
        if (selectAll)
            selected = 1;
        for (int row = 0; row < rows; row++)
            if (Tools.uniBoolean(table.getIDValueAt(row, 0)) != selectAll)
                table.setIDValueAt(selected, row, 0, true);
    }

    /** Handle an item found */
    public void itemFound(Object source, String id, String data)
    {
        // The search passes the whole row as the id string; the data argument is not used. Values
        // are read from attribute 1 by position, and positions 3 and 10 are skipped.
        EDynArray allData = new EDynArray(id);
        EDynArray tableData = new EDynArray();
        String orderNumber = allData.get(1,  4).toString();
        String customer = allData.get(1,  5).toString();
        String date = allData.get(1,  6).toString();
        String time = allData.get(1,  7).toString();
        String paySrc = allData.get(1,  8).toString();
        String amt = allData.get(1,  9).toString();
        EDynArray depositStatus = allData.get(1,  12);
        String branch = allData.get(1, 13).toString();
        String taxReference = allData.get(1, 14).toString();
        String manualFlag = allData.get(1, 15).toString();
        String payDateGL = allData.get(1, 16).toString();
        
        // Every new row starts unticked, which matches the total being reset to 0 before a search.
        tableData.set(1,  1, 0);
        tableData.set(1,  2, orderNumber);
        tableData.set(1,  3, customer);
        tableData.set(1,  4, date);
        tableData.set(1,  5, time);
        tableData.set(1,  6, paySrc);
        tableData.set(1,  7, amt);
        tableData.set(1,  8,  depositStatus);
        tableData.set(1,  9, branch);
        tableData.set(1,  10, taxReference);
        tableData.set(1,  11, manualFlag);
        tableData.set(1,  12, payDateGL);
        // getRowCount() is read before addRow, so these keys land on the index the new row is
        // about to take; moving addRow above them would shift every key by one row.
        table.setAdditionalData(RECORD_SORTBY, allData.get(1,  1).toString(), table.getRowCount());
        table.setAdditionalData(RECORD_ID, allData.get(1,  2).toString(), table.getRowCount());
        // ORDER repeats value 4, the same order number shown in column 1, for use by editItem and
        // viewDetail.
        table.setAdditionalData(ORDER, allData.get(1,  4).toString(), table.getRowCount());
        table.setAdditionalData(ORDERNUM, allData.get(1,  11).toString(), table.getRowCount());
		table.addRow(tableData);
    }

    /** When the search ends. Do something. */
    public void searchEnded(Object source)
    {
        // With results, menus are enabled, the cursor goes to the first row's Order # cell, and a
        // saved table sort wins over the default.
        if (table.getRowCount() > 0)
        {
            setMenusEnabled(true);
            table.selectCellAt(0, 1);
            if (table.hasSavedSort()) {
				table.setSavedTableSort();
			}	else {
				table.setSort(sort);
			}
            table.requestFocus();
        }
        else
        {

            // Run later in the EDT
            Runnable r = new Runnable()
            {
                // No records found
                public void run()
                {
                    // The "none found" message is submitted to the application thread pool rather
                    // than shown inline, and menus are disabled.
                    EclipseOptionPane.showMessageDialog("No External Payments found", ExternalPaymentQueue.this,
                            "No External Payments Records found!", "Search Results", EclipseOptionPane.INFORMATION_MESSAGE);
                }
            };
            ApplicationThreadPool.submit(r);
            setMenusEnabled(false);
        }
    }

    /**
     * Determine if editable:
     * 
     * @param row
     *            The row to check
     * @param col
     *            The column to check
     * @return boolean If row editable
     */
    public boolean verifyEditability(int row, int col)
    {
        // Only Select (0) and Deposit Status (7) accept edits; every other column is read-only.
        if ((col != 0) && (col != 7))
            return false;
        return true;
    }

    /**
	 * Input change dependent upon column
	 * 
	 * @param evt
	 *            The <code>TableInputChangeEvent</code>
	 * @see com.obnedor.table.TableInputChangeListener#inputValueChanged(TableInputChangeEvent)
	 */
	public void inputValueChanged(TableInputChangeEvent evt)
	{
		String input_data = evt.getNewID();
		Object old_data = evt.getOldID();
		int line = evt.getRow();

		// Ticking adds the row's Amount ID to the total and unticking subtracts it. For example,
		// ticking a row with Amount ID 500 turns a total of 1000 into 1500.
		if (evt.getColumn() == 0)
		{
			String strAmt = table.getIDValueAt(line, 6);

			if (input_data.equals("1"))
				totalSelectedAmt += Tools.uniLong(strAmt);
			else
				totalSelectedAmt -= Tools.uniLong(strAmt);

			info_label.setText(Tools.oconvMR(totalSelectedAmt, 2));
		} else if (!input_data.equals(old_data)) {
			changed = true;
			table.setAdditionalData(DATA_CHANGED, 1, line);
		}
	}

    /**
     * Save the updated data
     * 
     * @return success flag
     */
    protected boolean saveData()
    {
        // Check for changes
        if (!changed)
            return true;

        // Get data to save
        EDynArray dataToSave = new EDynArray();
        // Collects one line per flagged row: payment record ID, new deposit status, and the
        // ORDERNUM value. Each line is lowered with Tools.lower so it nests as a single entry of
        // dataToSave.
        for (int row = 0; row < table.getRowCount(); row++)
        {
            boolean is_updated = table.getAdditionalData(DATA_CHANGED, row).toBoolean();
            if (is_updated)
            {
                String paymentID = table.getAdditionalData(RECORD_ID, row).toString();
                String depositStatus = table.getIDValueAt(row, 7);
                String orderPos = table.getAdditionalData(ORDERNUM, row).toString();
                EDynArray changed_line = new EDynArray();
				changed_line.set(1, paymentID);
                changed_line.set(2, depositStatus);
                changed_line.set(3, orderPos);                
                dataToSave.append(Tools.lower(changed_line));
            }
        }

        // If we have no data get out
        if (dataToSave.dcount() < 1)
            return true;

        // Save and handle old data
        EclipseSubroutine sub = new EclipseSubroutine("EPRQ.UPDATE", 2);
        // Argument 0 carries the lines; argument 1 returns an error message that is blank on
        // success.
        sub.setArg(0, dataToSave);
        try
        {
            sub.call();
            String err = sub.getArg(1);
            // On an error the message is shown through the thread pool and false is returned,
            // leaving changed set so the user is asked again.
            if (!err.equals(""))
            {
                // Run later in the EDT
                Runnable r = new Runnable()
                {
                    public void run()
                    {
                       EclipseOptionPane.showErrorMessage("updErr", ExternalPaymentQueue.this, err);
                    }
                };
                ApplicationThreadPool.submit(r);
                return false;
            }
        }
        catch (Exception ex)
        {
            // Any exception from the call is printed and reported as failure; changed stays true.
            ex.printStackTrace();
            return false;
        }
        // Finished.. reset flag
        changed = false;
        return true;
    }

    /** Determine if we need to ask about saving. */
    public int confirmUpdate()
    {
        // Without changes this returns 1, which windowCloseAllowed treats as permission to
        // proceed.
        if (changed)
        {
            int response = EclipseOptionPane.showSaveDialog("saveDialog", this);
            return response;
        }
        return 1;
    }

    /** Reset the changed flags */
    private void resetChangedFlags()
    {
        changed = false;
        // Blanks every row's marker so the rows of a reload do not look edited.
        for (int row = 0; row < table.getRowCount(); row++)
            table.setAdditionalData(DATA_CHANGED, "", row);
    }

    /** Search the data based on user input. */
    private void update()
    {
        // The search runs on the application thread pool, not on the caller's thread.
        Runnable r = new Runnable()
        {
            public void run()
            {
                updateImpl();
            }
        };
        ApplicationThreadPool.submit(r);
    }

    private void updateImpl()
    {
    	// A blank payment source stops the search with an error; the table and total are left
    	// untouched.
    	if(externalPaymentSrc.getID().isEmpty() || externalPaymentSrc.getID().trim().equals(""))
    	{
    		 EclipseOptionPane.showErrorMessage("PaymentSrcReq", this, "Payment Source is required ");
    	}
    	else
    	{
	        // The button is disabled while the table is cleared and the search is started, so a
	        // second Update cannot start a search meanwhile.
	        updateButton.setEnabled(false);
	        table.clearTable();
	        // The total is reset along with the table, since every new row arrives unticked.
	        totalSelectedAmt = 0;
	        info_label.setText("");
	        ((EclipseTableHeader) table.getTableHeader()).setSort(new TableSortDescriptor());	
	        // The same filter array is built twice, once for each search argument it is passed to.
	        search_dialog.startSearch("QUEUE.SELECT.EPQ", buildFilterData(),
	    		"QUEUE.FILTER.EPRQ", buildFilterData(), "", "");
	        updateButton.setEnabled(true); 
	        resetChangedFlags();
    	}	
    }

    /** Return array of values to be used for the selection criteria */
    private EDynArray buildFilterData()
    {
        // Filter positions 1 to 6 are branch, status, payment source, start date, end date and
        // manual option, all as IDs.
        EDynArray retVal = new EDynArray();
        retVal.set(1, branchField.getID());
        retVal.set(2, statusInput.getID());
        retVal.set(3, externalPaymentSrc.getID());
        retVal.set(4, startDateInput.getID());
        retVal.set(5, endDateInput.getID());
        retVal.set(6, manualPayments.getID());
        return retVal;
    }

    /** Edit or view the selected order */
    protected void editItem(boolean view_only)
    {
        // Perform the view/edit of the selected order table.
        int row = table.getSelectedRow();
        // Nothing happens without a selected row.
        if (row < 0)
            return;
        // Only the part of the stored order number before the first "." is passed to
        // Tools.viewEditString.
        String oid = Tools.field(table.getAdditionalData(ORDER, row).toString(), ".", 1);
        Tools.viewEditString(this, oid, view_only);
    }

    /** View the detail of the selected item */
    protected void viewDetail()
    {
        int row = table.getSelectedRow();
        if (row < 0)
            return;
        // The full stored order number, suffix included, is passed to the detail dialog.
        String item_id = table.getAdditionalData(ORDER, row).toString();
        final ExternalPaymentDialog d = new ExternalPaymentDialog(item_id);
        new EclipseThreadWorker()
        {			
			@Override
			protected Void run()
			{
				// The dialog is built on the calling thread but shown through a worker tied to
				// this pane.
				EclipseWindowController.showDialog(ExternalPaymentQueue.this, d, true);
				return null;
			}					
		}.runWithContentPane(this);
     }
}
