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
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.VendorValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.maintenance.entity.VendorMaint;
import com.obnedor.reports.AR.ARAging;
import com.obnedor.table.ColumnSearchDialog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.obnedor.table.YNComparator;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * This class defines the object used to view the 5 bucket distribution of customers
 * (or vendors) with their balances.
 * 
 */
public class InquirySummary extends ContentPane implements InputChangeListener
{
    /**
     * This constructor allows a user to specify a mode (<CODE>A/R</CODE> or <CODE>A/P</CODE>).
     * 
     * @param mode A string representing the mode with which we are running the
     *        inquiry summary (<CODE>A/R</CODE> or <CODE>A/P</CODE>).
     */
    public InquirySummary(String mode)
    {
        this(mode, null);
    }

    /**
     * This constructor allows a user to specify a mode (<CODE>A/R</CODE> or <CODE>A/P</CODE>) as well as an entity id to look up.
     * 
     * @param mode A string representing the mode with which we are running the inquiry summary (<CODE>A/R</CODE> or <CODE>A/P</CODE>).
     * @param cn A string representing the entity id to look up.
     */
    public InquirySummary(String mode, String cn)
    {
        this(mode, cn, false);
    }
    
    /**
     * This constructor allows a user to specify a mode (<CODE>A/R</CODE> or <CODE>A/P</CODE>) as well as an entity id to look up and
     * whether this is a view-only instance of the screen.
     * 
     * @param mode A string representing the mode with which we are running the
     *        inquiry summary (<CODE>A/R</CODE> or <CODE>A/P</CODE>).
     * @param cn A string representing the entity id to look up.
     * @param v_only If <CODE>true</CODE> the screen will run in view-only mode.
     */
    public InquirySummary(String mode, String cn, boolean v_only)
    {
    	this(mode, cn, null, v_only);
    }
    
    /**
     * This constructor allows a user to specify a mode (<CODE>A/R</CODE> or <CODE>A/P</CODE>) as well as an entity id to look up.
     * 
     * @param mode A string representing the mode with which we are running the
     *        inquiry summary (<CODE>A/R</CODE> or <CODE>A/P</CODE>).
     * @param cn A string representing the entity id to look up.
     */
    public InquirySummary(String mode, String cn, String aod)
    {
    	this(mode, cn, aod, false);
    }
    
    /**
     * This constructor allows a user to specify a mode (<CODE>A/R</CODE> or
     * <CODE>A/P</CODE>) as well as an entity id to look up and whether this
     * is a view-only instance of the screen.
     * 
     * @param mode A string representing the mode with which we are running the
     *        inquiry summary (<CODE>A/R</CODE> or <CODE>A/P</CODE>).
     * @param cn A string representing the entity id to look up.
     * @param aod A value passed on to the summary data lookup.
     * @param v_only If <CODE>true</CODE> the screen will run in view-only mode.
     */
    public InquirySummary(String mode, String cn, String aod, boolean v_only)
    {
    	this.mode = mode;
    	this.customer_id = cn;
        this.aod = aod;
        this.view_only = v_only;
    }
    
    
    
    /*********************************************************
     * Screen Initialization and Setup
     *********************************************************/
    
    /**
     * This method should be overridden for all content panes which require
     * special authorization and wish to display a special message upon
     * access denial.
     * 
     * @return Returns true if "this" pane can be displayed; if this method
     *         returns false, "this" pane will not be shown, and the user
     *         will be prompted with a special access denied message.
     */
    public boolean shouldShowPane(ContentPane parent)
    {
    	boolean authOk = true; 
    	// A/R access is granted by any one of these keys, tried in order. A/P access needs
    	// VENDOR.MAINT.
    	if (mode.equals(AR)) 
    	{ 
    		authOk = Authorization.checkKey("AR.ALLOWED");
    		if (!authOk)
    		{
    		    authOk = Authorization.checkKey("AR.ALLOWED.HOMETR");
    		    if (!authOk)
    		    {
                    authOk = Authorization.checkKey("AR.ALLOWED.HOMEBR");
                    if (!authOk)
                        authOk = Authorization.checkKey("CUSTOMER.MAINT");

                }
    		}
    	}
        else
        	authOk = Authorization.checkKey("VENDOR.MAINT");
    	
    	if (!authOk)
		{
			// The error dialog is shown through a worker bound to this pane, not straight from
			// this check.
			new EclipseThreadWorker(){
				protected Void run()
				{
					EclipseOptionPane.showAuthorizationError(parent);
					return null;
				}
			}.runWithContentPane(this);
		}
    	
    	return authOk;
    }
    
    public boolean hasExternalMenus() { return true; }
    
    private String getHelpIDLabel()
    {
    	String ret = "AP.";
    	if (mode.equals(AR))
    		ret = "AR.";
    	return ret;
    }
    
    public Component[] getExternalMenus()
    {
        // The menus are built once and the same array is returned on later calls.
        if (menus != null)
            return menus;

        menus = new EMenu[3];
        
        menus[0] = new EMenu("File", 'F');
        menus[0].setParentPane(this);
        menus[0].addItem("Print", KeyEvent.VK_P, 0, this, false, true);
        if (mode.equals(AR))
            menus[0].addItem("A/R Aging Report", KeyEvent.VK_R, 0, this, false, true);
        menus[0].addSeparator();
        menus[0].addItem("Exit", 120, 0, this);
        
        menus[1] = new EMenu("Edit", 'E');
        menus[1].setParentPane(this);
        menus[1].addItem("Find", KeyEvent.VK_F, KeyEvent.VK_F, this, false, true);
    		
        show_zero = new ECheckBoxMenuItem("Show Zeros");
        show_zero.setParentPane(this);
        show_zero.setMnemonic('Z');
        show_zero.addActionListener(this);
        // Show Zeros is registered as an ID-only component, tied to whether the screen is in
        // ID-only mode.
        addIDOnlyComponent(show_zero);
        menus[1].add(show_zero);
        
        menus[2] = new EMenu("Inquiry", 'Q');
        menus[2].setParentPane(this);
        menus[2].addItem(mode + " Inquiry", KeyEvent.VK_A, 0, this, false, true);
        menus[2].addItem(mode + " Ledger", KeyEvent.VK_L, 0, this, false, true);
        menus[2].addSeparator();
        menus[2].addItem("Open Orders", KeyEvent.VK_O, 0, this, false, true);
        menus[2].addItem("Bids", KeyEvent.VK_B, 0, this, false, true);
        menus[2].addSeparator();
        String s = "Customer Maintenance";
        if (mode.equals(AP))
        	s = "Vendor Maintenance";
        menus[2].addItem(s, KeyEvent.VK_M, 0, this);

                
        return menus;
    }
    /**
     * This method retrieves the labels of the five aging buckets, caching
     * them in the static data manager after the first lookup.
     * 
     * @return The labels of the five aging buckets.
     */
    protected String getLabels()
    {
        String aging_labels = 
            (String)StaticDataManager.getData("AR_AGING_BUCKET_NAMES_FIVE");
        // An empty string is treated the same as a missing cache entry, so a blank result is
        // fetched again on the next call.
        if ((aging_labels == null) || (aging_labels.equals("")))
        {
            EclipseSubroutine subr = 
                new EclipseSubroutine("AR.AGING.BUCKET.NAMES",2);
            // Argument 1 is fixed at "2" for this five-bucket lookup. The cache key is specific to
            // the five-bucket labels for that reason.
            subr.setArg(1,"2");
            try 
            {
                subr.call();
                aging_labels = subr.getArg(0);
                StaticDataManager.setData("AR_AGING_BUCKET_NAMES_FIVE", aging_labels, true, false);
    		} 
    		catch (SessionException e)
    		{
    			String msg = "Error encountered while calling AR.AGING.BUCKET.NAMES";
                String addlInfo = ErrorLogDialog.showDialog(InquirySummary.this, msg, 
                		CLASS_NAME, e);
                LOGGER.error(msg, e, addlInfo);
    		}
        }

    	return aging_labels;
    }
    
    /**
     * This method creates the eclipseTable that is used to display the aging
     * summary information.
     *
     */
    protected void createTable()
    {
        EclipseTableColumn[] cols = new EclipseTableColumn[ 9 ];
        
		ImageIcon icon = ImageLoader.getImageIcon("red_dot.gif");
		ImageBooleanCellRenderer image_renderer = new ImageBooleanCellRenderer(icon);
		String header = "";
		
		if (mode.equals(AR))
		{
			header = "Parent/Bill-To";
			cols[0] = TableColumnFactory.createReadOnlyColumn(header, false, 10);
			cols[0].setHelpID(getHelpIDLabel() + header);
		}
		else
		{
			header = "PT";
			cols[0] = new EclipseTableColumn(header, null, image_renderer, new YNComparator(), false, 4);
			cols[0].setHelpID(getHelpIDLabel() + header);
		}
        
        String e_header="Customer";
        if (mode.equals(AP))
        	e_header="Vendor";
        
        EDynArray columnHeadings = new EDynArray(getLabels());
        cols[1] = TableColumnFactory.createReadOnlyColumn(e_header + " Name", false, 25);
        cols[2] = TableColumnFactory.createNumberColumn("Balance", 2, 2, false, true, false, true, 15);
        // The bucket labels are a dynamic array indexed from 1. Position 1 holds the future
        // bucket, which is placed last in column 7, and positions 2 to 5 fill columns 3 to 6 in
        // order. If getLabels returns null after a failed call, this construction and the get
        // calls depend on EDynArray accepting that.
        cols[3] = TableColumnFactory.createNumberColumn(columnHeadings.get(2).toString(), 2, 2, false, true, false, true, 15);
        cols[4] = TableColumnFactory.createNumberColumn(columnHeadings.get(3).toString(), 2, 2, false, true, false, true, 15);
        cols[5] = TableColumnFactory.createNumberColumn(columnHeadings.get(4).toString(), 2, 2, false, true, false, true, 15);
        cols[6] = TableColumnFactory.createNumberColumn(columnHeadings.get(5).toString(), 2, 2, false, true, false, true, 15);
        cols[7] = TableColumnFactory.createNumberColumn(columnHeadings.get(1).toString(), 2, 2, false, true, false, true, 15);
        cols[8] = TableColumnFactory.createReadOnlyColumn(e_header + " Index", false, 25);
        
        cols[ENT_NAME].setHelpID(getHelpIDLabel() + e_header);
        cols[2].setHelpID(getHelpIDLabel() + "Balance");
        cols[3].setHelpID(getHelpIDLabel() + "Current");
        cols[4].setHelpID(getHelpIDLabel() + "3160");
        cols[5].setHelpID(getHelpIDLabel() + "6190");
        cols[6].setHelpID(getHelpIDLabel() + "Over90");
        cols[7].setHelpID(getHelpIDLabel() + "Future");
        
        TableView[] views = new TableView[ 2 ];
        // View indexes refer to the column positions above. View 0 shows the index column (8) in
        // place of the name column (1). Column 8's help ID is never set.
        views[ 0 ] = new TableView("Index", new int[]{0, 8, 2, 3, 4, 5, 6, 7} );
        views[ 1 ] = new TableView("Name", new int[]{0, 1, 2, 3, 4, 5, 6, 7} );
        
        EDynArray validScreenIDs = new EDynArray();
    	validScreenIDs.set(1, 1, "ACTIVE_ID");
    	validScreenIDs.set(1, 2, "ENTITY_ID");
    	
        view_mgr = new DefaultViewManager(cols, views, this, validScreenIDs);
        
        table = new EclipseTable(view_mgr, false){
        	public boolean doSearch(int search_col)
        	{
        		// A negative column means "use the selected column". The view column is converted
        		// to a model index, since the search works on model columns.
        		if (search_col < 0)
        		{
                    int col = getSelectedColumn();
                    if (col < 0 || col >= getColumnCount())
                        return false;
                    search_col = InquirySummary.this.table.getColumnModel().getColumn(col).getModelIndex();
        		}
        		search_dialog = new SearchByName(this);
                // search_only_col, when set, overrides whichever column was chosen above.
                if (search_only_col != -1)
                    search_col = search_only_col;
                
                int sel_row = search_dialog.showDialog(getContentPane(), search_col);
                if (sel_row != -1)
                {
                    int sel_col = getSelectedColumn();
                    // If no column is selected, column 0 is used so selectCellAt always gets a
                    // valid column.
                    if (sel_col == -1)
                        sel_col = 0;
                    selectCellAt(sel_row, sel_col);
                    return true;
                }
        		return false;
        	}

        };
        
        // The table opens in the Name view, so ENT_NAME (column 1) is visible by default and
        // getIDValueAt(row, ENT_NAME) yields the entity id.
        view_mgr.setView(1);
       
        //setting up the popup menu items for the table
        EMenuItem[] pop_items = new EMenuItem[5];
        pop_items[0] = new EMenuItem(mode + " Inquiry");
        pop_items[0].addActionListener(this);
        pop_items[1] = new EMenuItem(mode + " Ledger");
        pop_items[1].addActionListener(this);
        pop_items[2] = new EMenuItem("Open Orders");
        pop_items[2].addActionListener(this);
        pop_items[3] = new EMenuItem("Bids");
        pop_items[3].addActionListener(this);
        // The action command is changed in A/P mode so that actionPerformed's "Maintenance" suffix
        // check still routes it. The listener is added after that change.
        pop_items[4] = new EMenuItem("Customer Maintenance");
        for (int i = 0; i < 5; i++)
        	pop_items[i].setParentPane(this);
        
        if (mode.equals(AP))
		{
			pop_items[4].setText("Vendor Maintenance");
			pop_items[4].setActionCommand("Vendor Maintenance");
		}
        pop_items[4].addActionListener(this);
        table.setHelpID("inquirySummaryTable");
        table.setPopupMenuItems(pop_items);
        
		table.addMouseListener(
		        new MouseAdapter() 
		        {
		            public void mouseClicked(MouseEvent e) 
		            {
		            	if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
		            	{
		            		inquiry();
		            	}
		            }
		        });
    }
    
    /**
     * This method is the implementation of the <code>InputChangeListener</code> interface.
     * It is called whenever a change occurs to one of the InputFields that
     * this class is listening to. The implementer should handle the change 
     * as they see fit.
     * 
     * @param e The <code>InputChangeEvent</code> object for the input field.
     */
    public void inputValueChanged(InputChangeEvent e)
    {
    	if (e.getSource().equals(entity_input))
    	{
    		setTitle(mode + " Summary - " + e.getNewDisplayString());
    		entity_label.setText(e.getNewID());
            // Clearing the cache forces display() to call doDisplay and fetch data for the new
            // entity.
            data = null;
    		display(show_zero.isSelected());
    	}
    }
    
    
    /**
     * This method initializes the layout and components of the content panel.
     *
     */
    public void initContent()
    {
    	createTable();
    	setLayout(new BorderLayout(0, 5));
    	
    	Validation val = new CustomerValidation();
    	if (mode.equals(AP))
    		val = new VendorValidation();
    	
    	entity_input = new InputField(getHelpIDLabel() + "entity_input", val, -1, false);
    	entity_input.addInputChangeListener(this);
    	entity_input.setAsInitialIDField(true);
    	
    	JPanel p = new JPanel(new GridBagLayout());
    	GridBagConstraints gc = Tools.createConstraints();
    	gc.gridx = 0;
    	gc.gridy = 0;
    	String cuslabel="Customer";
    	if (mode.equals(AP))
    		cuslabel="Vendor";
    	p.add(new JLabel(cuslabel), gc);
    	gc.gridx++;
    	gc.weightx = 1.0;
    	p.add(entity_input, gc);
    	
    	gc.gridx = 0;
    	gc.gridy++;
    	gc.weightx = 1.0;
    	gc.gridwidth = 2;
    	p.add(new JSeparator(SwingConstants.HORIZONTAL), gc);
    	
    	add(p, BorderLayout.NORTH);
    	
    	add(table.getScrollContainer(), BorderLayout.CENTER);
    	
        EclipseStatusBar bar = new EclipseStatusBar();
        
    	entity_label = new JLabel();
    	if (customer_id != null)
    		entity_label.setText(customer_id);
    	
        bar.add(cuslabel + " : ", entity_label, 0.3);
        bar.add("", getViewOnlyLabel(), 0.5);
        bar.add("", table.getLineInfoComponent(), 0.2);
        add(bar, BorderLayout.SOUTH);
        
        //if customer_id isn't null, fill in and lock the entity input
        if (customer_id != null)
        {
            // Field 1 of the ENTITY record is used as the display name. A null result leaves the
            // input unlocked and the title without a name.
            EDynArray name = Tools.readRecord("ENTITY", customer_id, 1);
            if (name != null)
            {
            	entity_input.setValue(customer_id, name.toString());
            	entity_input.setEnabled(false);
    	    	setTitle(mode + " Summary - " + name.toString());
            }
        }
        else
        	setTitle(mode + " Summary");
    }

    /**
     * The implementation of this method displays the summary right away if
     * the content pane is opened with a known customer_id; otherwise it
     * switches to ID-only mode and focuses the entity input.
     * 
     * @param e The current <code>EclipseFrameEvent</code>.
     */
    public void frameOpened(EclipseFrameEvent e) 
    {
        // The summary is shown at once only when initContent found the record and locked the
        // input. An id that does not resolve leaves the input enabled, and the screen falls back
        // to ID-only entry.
        if (customer_id != null && !entity_input.isEnabled())
        	display(false);
        else
        {
        	setIDOnly(true);
        	entity_input.requestFocus();
        }
    }
    
    /**
     * This method defines how the class is to respond to certain actions
     * 
     * @param e The <code>ActionEvent</code> object sent by the button.
     */
    public void actionPerformed(ActionEvent e)
    {
    	String cmd = e.getActionCommand();
    	if (cmd.equals("Exit"))
        {
            closeWindow();
        }
    	else if (cmd.endsWith("Maintenance"))
    	{
    		maintenance();
    	}
    	else if (cmd.endsWith("Ledger"))
    	{
    		ledger();
    	}
    	else if (cmd.endsWith("Inquiry"))
    	{
    		inquiry();
    	}
    	else if (cmd.equals("Open Orders") || cmd.equals("Bids"))
    	{
    		salesInq(cmd);
    	}
    	else if (cmd.equals("Show Zeros"))
        {
    		// The menu item and a button share this command. The item has already toggled itself,
    		// while a button press must flip the menu item's state by hand to keep the two in
    		// step.
    		if (e.getSource() instanceof ECheckBoxMenuItem)
    		{
				ECheckBoxMenuItem show_zero_src = (ECheckBoxMenuItem) e.getSource();
	            boolean isSelected = show_zero_src.isSelected();
	    		display(isSelected);
    		}
    		else if (e.getSource() instanceof EButton)
    		{
	            boolean select = !show_zero.isSelected();
	            show_zero.setSelected(select);
            	display(select);
    		}
        }
        else if (cmd.equals("Find"))
        {
            // Find always searches column 1, the name column.
            table.doSearch(1);
        }
        else if (cmd.equals("Print"))
        {
            table.printTable();
        }
    	else if (cmd.equals("A/R Aging Report"))
        {
    		arReport();	
        }
    }
    
    /** 
     * This method runs a AR Aging Report of a particular customer
     */
    protected void arReport()
    {
		// This uses the selected row, or the screen's entity id when the table is empty.
		String customer = getCN();
		if (customer == null)
			return;
        ARAging report = new ARAging(customer, "Ship-To");
        EclipseWindowController.createWindow(this, report);
    }

    /** 
     * This method creates a sales inquiry of a particular customer
     */
    protected void salesInq(String cmd)
    {
    	String cn = getCN();
    	if (cn == null)
    		return;
    	
    	if (cmd.startsWith("Open"))
    	{
    		boolean b = mode.equals(AP);
    		EclipseWindowController.createWindow(this, new SalesInquiry(cn, "1", b));
    	}
    	else
    	{
    		boolean b = mode.equals(AP);
    		EclipseWindowController.createWindow(this, new SalesInquiry(cn, "3", b));
    	}
    }
    
    /**
     * This method opens an inquiry of a particular customer
     */
    protected void inquiry()
    {
    	String cn = getCN();
    	if (cn == null)
    		return;
    	
    	int row = table.getSelectedRow();
    	// This reads from the selected row. getCN() has already returned null when rows exist but
    	// none is selected. When the table is empty, getSelectedRow() may be -1 and no row is read.
    	String typeFlag =  (row < 0) ? "" : table.getValueAt(row,0).toString();
        
        boolean bt_only = false;
        //selection is from the first bucket of summary
        if (typeFlag.equals(""))
        {
            bt_only = true;
        }
        else if (table.getValueAt(0,0).toString().equals("Parent") &&
                typeFlag.equals("Bill-To"))
        {
            //if it is from second bucket, only bt to be display
            if (cn.equals(customer_id))
                bt_only = true;
        }
        
    	if (mode.equals(AR))
    	{
    		EclipseWindowController.createWindow(this, new ARInquiry(cn, false, bt_only));
    	}
    	else
    	{
    		EclipseWindowController.createWindow(this, new APInquiry(cn));
    	}
    }
    
    /**
     * This method opens maintenance for a particular customer
     */
    protected void maintenance()
    {
    	String cn = getCN();
    	if (cn == null)
    		return;
    	
    	if (mode.equals(AR))
    	{
    		EclipseWindowController.createWindow(this, new CustomerMaint(cn, view_only));
    	}
    	else
    	{
    		EclipseWindowController.createWindow(this, new VendorMaint(cn, view_only));
    	}    	
    }
    
    /**
     * This method opens a ledger inquiry for a particular customer
     */
    protected void ledger()
    {
    	String cn = getCN();
    	if (cn == null)
    		return;
    	
    	if (mode.equals(AR))
    	{
    		EclipseWindowController.createWindow(this, new ARLedger(cn));
    	}
    	else
    	{
    		EclipseWindowController.createWindow(this, new APLedger(cn));
    	}    	
    }
    
    
    /*********************************************************
     * Business Logic Methods for table interaction
     *********************************************************/
    
    /**
     * This method returns the customer id of the currently selected row.
     * If the table has rows but none is selected, an error is shown.
     * If no rows exist, it falls back to the customer id the screen was
     * opened with, or complains if there is none.
     * 
     * @return The customer ID for the currently selected row or the customer
     *         id the screen was opened with. If null is returned, an error is
     *         displayed instructing the user what to do.
     */
    private String getCN()
    {   
        // With no rows, the id the screen was opened with is used. When it is null, the user is
        // told to enter a customer.
        if (table.getRowCount() > 0) 
        {
        	int row = table.getSelectedRow();
            //be sure a row is selected
	    	if (row < 0)
	    	{
	    		showRowError();
	    		return null;
	        }
	    	//refer to the selected row
	    	else 
	    	{
	    	    return (table.getIDValueAt(row, ENT_NAME));
	    	}
        }    
	    else if (customer_id == null)
	    {
	    	 EclipseOptionPane.showErrorMessage("showCNError", InquirySummary.this,
	    		        "        Please enter a customer         ");	
	    	 return null;
	    }
	    	
	    return (customer_id);    
    } 
    
    /**
     * This method shows a message dialog informing the user that they need
     * to select a row from the summary table.
     */
    private void showRowError()
    {
		EclipseOptionPane.showErrorMessage("showRowError", this, 
		        "          Please select a row           ");
    }
    
    /**
     * This method displays the customer in the summary table, and controls whether 
     * or not the customers with a zero balance will be viewed by the user.
     *
     */
    protected void display(boolean show_zero)
    {
        table.clearTable();
        // Both active ids use the id the screen was opened with, not the id now entered in the
        // input field.
        setActiveID("ENTITY_ID", customer_id);
        setActiveID("ACTIVE_ID", customer_id);
        
        table.setActiveIDList(getActiveIDs());
        // Cached data is filtered locally, so toggling Show Zeros does not call the subroutine
        // again.
        if (data != null)
        {
            if (show_zero)
            {
                // The early return skips the refresh at the end, which would otherwise run twice.
                table.setData(data);
                refreshFindValidation(show_zero);
                return;
            }
            else
            {
            	EDynArray disp_data = new EDynArray();
            	int ct = data.dcount();
            	for (int i=1; i <= ct; i++)
            	{
            		EDynArray u = data.get(i);
            		
            		// Zero rows are hidden only when all six amount fields (values 3 to 8 of field
            		// 1) parse to zero. The same test is made in doDisplay, so cached and fresh
            		// data filter alike.
            		if (Tools.uniDouble(u.get(1,3)) != 0 ||
            				Tools.uniDouble(u.get(1,4)) != 0 ||
            				Tools.uniDouble(u.get(1,5)) != 0 ||
            				Tools.uniDouble(u.get(1,6)) != 0 ||
            				Tools.uniDouble(u.get(1,7)) != 0 ||
            				Tools.uniDouble(u.get(1,8)) != 0)
            		{
            			disp_data.set(-1, u);
            		}
            	}
            	table.setData(disp_data);
            }
        }
        else
        	doDisplay();
        
        refreshFindValidation(show_zero);
    }
    
    private void doDisplay()
    {
    	EclipseSubroutine sub = new EclipseSubroutine("INQ.SUMMARY.DATA", 4);
    	// Argument 2 is left unset because it carries the result rows back from the subroutine.
    	sub.setArg(0, entity_input.getID());
    	sub.setArg(1, mode);
    	sub.setArg(3, aod);
    	try
    	{
			sub.call();
			data = new EDynArray(sub.getArg(2));

	        //keep only rows with a nonzero amount for display
	        EDynArray disp_data = new EDynArray();
	        int ct = data.dcount();
	        for (int i = 1; i <= ct; i++)
	        {
	        	//get the name from the second value of field 2
	        	String cusName = Tools.trim(data.get(i, 2, 2));
	        	
	        	//if there is no name, clear the first value as well
	        	if (cusName.equals(""))
	        	{
	        		// Rows whose name (value 2 of field 2) is blank also get value 1 of field 2
	        		// cleared. Such rows never enter the find list built by refreshFindValidation.
	        		data.set(i, 2, 1, "");
	        	}
	        	
	        	EDynArray u = data.get(i);
	        	
	        	//display Parent and Bill To as full words
	        	//instead of the symbols ^ and *, respectively.
	        	
	        	if (u.get(1, 1).equals("^"))
	        		u.set(1, 1, "Parent");
	        	
	        	if (u.get(1, 1). equals("*"))
	        			u.set(1, 1, "Bill-To");
	        	
	        	if (Tools.uniDouble(u.get(1,3)) != 0 ||
        				Tools.uniDouble(u.get(1,4)) != 0 ||
        				Tools.uniDouble(u.get(1,5)) != 0 ||
        				Tools.uniDouble(u.get(1,6)) != 0 ||
        				Tools.uniDouble(u.get(1,7)) != 0 ||
        				Tools.uniDouble(u.get(1,8)) != 0)
        		{
	        		disp_data.set(-1, u);
	        	}
	        }
	        
			table.setData(disp_data);
			// Fresh data always starts with zeros hidden, whatever show_zero was before.
			show_zero.setSelected(false);
			refreshFindValidation(false);
            if (table.getRowCount() > 0)
            {
                table.selectCellAt(0, 0);
            }
            // setIDOnly(false) is reached only after a successful call. On failure the screen
            // stays in ID-only mode.
            setIDOnly(false);

    	}
		catch (Exception ex)
		{
		    LOGGER.error("Failed to complete call to subroutine INQ.SUMMARY.DATA.", ex);
		}
    }
    
    /**
     * This method is used to test the content of two objects to determine if 
     * they are the same.
     * 
     * @return This method returns true if the object passed in is an instance
     *         of this class and the contents of that class are the same as
     *         the contents of this class.
     */
    public boolean contentEquals(Object src)
    {
    	if (src instanceof InquirySummary)
    	{
    		InquirySummary sm = (InquirySummary)src;
    		
    		// Screens without an entity id never match, so each unnamed screen opens in its own
    		// window.
    		if (sm.customer_id == null || customer_id == null)
    			return false;
    		else if (sm.customer_id.equals("") || customer_id.equals(""))
    			return false;
    		
    		if (sm.mode.equals(mode) && sm.customer_id.equals(customer_id))
    			return true;
    	}
    	
        return false;
    }
    
    /**
     * This method refreshes the valid values for the current table view when
     * the table has new data, a sort or removes/adds rows to its data.
     */
    private void refreshFindValidation(boolean show_zero)
    {
    	valOpts = new EDynArray();
    	int ct = (data == null) ? 0 : data.dcount();
    	for (int i = 1; i <= ct; i++)
    	{
	        //get the name from the second value of field 2
	    	String cusName = Tools.trim(data.get(i, 2, 2));
	    	if (!cusName.equals(""))
	    	{
	    		boolean useCus = false;
	    		EDynArray u = data.get(i);
	    		if (!show_zero)
	    		{
	            	// This test starts at value 4 and skips value 3, unlike the display filter.
	            	// With Show Zeros off, a name can be left out of the find list even though its
	            	// row is shown.
	            	if (Tools.uniDouble(u.get(1,4)) != 0 ||
            				Tools.uniDouble(u.get(1,5)) != 0 ||
            				Tools.uniDouble(u.get(1,6)) != 0 ||
            				Tools.uniDouble(u.get(1,7)) != 0 ||
            				Tools.uniDouble(u.get(1,8)) != 0)
            		{
	            		useCus = true;
		        	}	    			
	    		}
	    		else
	    			useCus = true;
	    		
	    		if (useCus)
	    		{
	    			// The find list is kept sorted ascending and has no duplicates. A negative
	    			// result from the locate call gives the insert position as its absolute value,
	    			// and a non-negative result means the name is already listed.
	    			int pos = Tools.locate(cusName, valOpts, 1, 1,"AL");
	    	    	if (pos < 0)
	    	    	{
	    	       		pos *= -1;
	    	    		valOpts = valOpts.insert(1, pos, cusName);
	    	    	}	    	    	
	    		}
	    	}
    	}
    }
    
    /**
     * Customized search dialog for the inquiry summary table that validates
     * its input against customer ids.
     */
    private class SearchByName extends ColumnSearchDialog
    {
        public SearchByName(EclipseTable src_table)
        {
            super(src_table);
        }
    	
        public void initComponents()
        {
        	super.initComponents();
        	
            InputField searchInput = getSearchInputField();
        	// The search input is validated as a customer id in both modes.
        	searchInput.setValidation(new Validation("S:VERF.CUS.ID", "TENTITY;X;1;1"));
        }
        
        public void inputValueChanged(InputChangeEvent e)
        {
        	String word = search_inp.getDisplayString().toUpperCase();
        	
        	EDynArray ids = new EDynArray();
        	int ct = src_table.getRowCount();
        	for (int i = 0; i < ct; i++)
        	{
        		String disp = src_table.getDisplayValueAt(i, search_col);
                if (disp.equals(""))
                {
                    // try to get the ID value out because
                    // the display value may be blank
                    disp = src_table.getIDValueAt(i, search_col);
                }
        		// This is a case-insensitive substring match. Only the first matching row is kept,
        		// because the loop stops at the first hit.
        		if (disp.toUpperCase().indexOf(word) != -1)
        		{
        			ids.set(1, -1, Integer.toString(i));
        			selected_row_index = Tools.uniInt(ids);
        			break;
        		}
        	}
        			
        	// With no match, the dialog stays open and beeps. Its result list is hidden and the
        	// dialog resized if it was showing.
        	if (ids.dcount(1) == 0)
        	{
                if (scroll_pane.isVisible())
                {
                    scroll_pane.setVisible(false);
                    pack();
                }
                Toolkit.getDefaultToolkit().beep();
        	}
        	else
        	{
        		closeWindow();
        	}
            
        }
    }

    //shows the id of the entity being displayed in the status bar
    private JLabel entity_label;
    
    private final int ENT_IDX = 0;
    private final int ENT_NAME = 1;

    private EMenu[] menus;
    
	private InputField entity_input;
	
    // the eclipse table that is used to display the 5 bucket data
    private EclipseTable table;
    
    //the id of the customer the screen was opened with (if any)
    protected String customer_id;
    
    /** The mode for the inquiry summary (A/R or A/P) */
    protected String mode;
    
    /** A value passed on to the summary data lookup. */
    protected String aod;
    
    private ECheckBoxMenuItem show_zero;

    private EDynArray data;
    
    private EDynArray valOpts;
    
    private DefaultViewManager view_mgr;
    
    private static final String CLASS_NAME = InquirySummary.class.getName();
    
    private static final Logger LOGGER = Logger.getLogger(
            InquirySummary.CLASS_NAME);
    
    public static final String AR = "A/R";
    
    public static final String AP = "A/P";
}
