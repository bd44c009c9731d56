/*
 * Shows the current user's recent sales orders in a single-selection table below an order entry
 * field and a read-only customer name, and tells registered action listeners when the chosen order
 * changes. Orders come from two remote services, with requests and replies passed as XML: the
 * history service fills the table through populateHistoryTable, and the order information service
 * checks an order typed into the field. Picking a row copies its order into the field and restarts
 * a one-second timer, so listeners get "Order Changed" only once the selection settles. Typing an
 * order looks it up at once and, if it is allowed, stores its IDs as a manual entry. The getters
 * return the manual entry when one is set and otherwise read the selected history row. The flags
 * historyFieldChanging and clearingHistoryTable mute selection and timer callbacks while the panel
 * itself changes the table.
 */
package com.obnedor;

import com.obnedor.files.Initials;
import com.obnedor.framework.webserviceutilities.WebServiceException;
import com.obnedor.framework.webserviceutilities.XmlConverter;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.util.SolarWebServiceUtilities;
import com.intuit.dms.business.orderentry.api.OrderInformationService;
import com.intuit.dms.business.orderentry.api.OrderServiceResults;
import com.intuit.dms.business.users.api.UserHistoryService;
import com.intuit.dms.framework.domainobjects.orderentry.OrderGen;
import com.intuit.dms.framework.domainobjects.users.OrderHistory;
import com.intuit.dms.framework.domainobjects.users.UserHistory;
import com.intuit.dms.framework.logging.Logger;
import com.intuit.dms.persistence.solarsessionregistry.api.SessionToken;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel that contains the user history - simply added to the screen.
 * 
 */
public class UserHistoryPanel extends JPanel
                         implements ListSelectionListener,ActionListener, InputChangeListener
{

      
	/**
	 * True when the history field change is being called by the lookup field on the panel
	 */
	private boolean historyFieldChanging = false;
	
	/**
	 * True if the history table is being cleared for any reason.
	 */
	private boolean clearingHistoryTable = false;
	
	/**
	 * True if the order values have been entered manually
	 */
	private boolean orderManuallyEntered = false;
	/**
	 * Saved order ID of an order that was manually entered
	 */
	private String orderIDEntered = "";
	/**
	 * Saved order generation ID of an order that was manually entered
	 */
	private String orderGIDEntered = "";
	/**
	 * Saved order invoice number of an order that was manually entered */
	private String orderInvoiceEntered = "";
	/**
	 * Bill to customer ID of an order that was manually entered.
	 */
	private String billToCustomer = "";
	/**
	 * Ship to customer ID of an order that was manually entered
	 */
	private String shipToCustomer = "";
	
	/** Holds any errors if the order was manually entered */
	private ArrayList<String> orderErrors;
	
	/**
	 * True if a single order was entered in the history field
	 */
	private boolean singleOrder = false;
	

	/**
	 * Determines if the order entered is allowed
	 */
	private enum OrderAllowed {Allowed, InvalidGen, InvalidStatus, InvalidPrintStatus, UnauthorizedPriceBranch, UnauthorizedShipBranch};
	
    /**
     * The last set of sales orders used to populate the history table.
     */
    protected UserHistory userHistory;
    
    /**
     * The field used to display the sales orders
     */
    protected InputField historyField;

    /**
     * The customer name label
     */
    protected ETextPane customerName;
    
    /**
     * The sales history
     */
    protected EclipseTable historyTable;
    
    /**
     * The label used to display order errors
     */
    protected ELabel historyLabel;
    
    /**
     * The columns included in the order information besides Error and Order #
     */
    ArrayList<UserHistory.SalesOrderIncludes> orderColumns;

	/**
	 * The UserHistoryPanel is added to the ContentPane and is a simple JPanel
	 * 
	 * This holds the History Table itself from EclipseTable along with the
	 * border labels
	 */  
    public UserHistoryPanel(ContentPane pane)
    {

        contentPane = pane;
        
        // init builds the field, the customer pane and the table. createTable, called inside init,
        // sets orderColumns, which populateHistoryTable and getUserHistory both read, so neither
        // can be called before construction finishes.
        init();
    }

	/**
	 * When the selected row is changed user has requested cursor to be moved
	 * to.
	 */    
    public void valueChanged(ListSelectionEvent e)
    {
        // Ignores intermediate drag events and selection changes the panel makes itself.
        // inputValueChanged clears the selection with historyFieldChanging set, and
        // clearHistoryTable empties the table with clearingHistoryTable set.
        if (e.getValueIsAdjusting() || historyFieldChanging || clearingHistoryTable)
        {
            return;
        }
        
		/*
		 * We only care about when not adjusting.
		 */
        
        /* get the selection model */
        DefaultListSelectionModel source = (DefaultListSelectionModel) e.getSource();
        
        // An empty selection while the timer is pending keeps that pending "Order Changed"
        // notification. Calling rowSelected(-1) instead would wipe the stored order and restart
        // the timer.
        if (source.isSelectionEmpty())
        {
            if (orderTimer != null && orderTimer.isRunning())
            {
                // We currently have the Update Order Timer running. Do not change this...
                return;
            }
        }
        
        // While an order is being edited, the user's new selection is overridden. The row whose
        // displayed order matches the history field is reselected, and if no row matches, the
        // event is dropped.
        if (isOrderEdited)
        {
	    	for (int i=0; i<historyTable.getRowCount(); i++)
	    	{
	    		if (historyTable.getDisplayValueAt(i,1).equals(historyField.getDisplayString()))
	    		{
	    			historyTable.selectCellAt(i,1);
	    			rowSelected(i);
	    			return;
	    		}
	    	}
	   	return;	
        }

        // getSelectedRow gives -1 for an empty selection, which rowSelected handles by clearing
        // the stored order without filling the field.
        rowSelected(historyTable.getSelectedRow());

    }

    /** Determines what should be done when a row is selected */
    protected void rowSelected(int row)
    {
        // Any non-empty text in the error label blocks row selection until it is cleared. The
        // mouse handler clears the label before calling here, so it only blocks keyboard
        // selection.
        if (!"".equals (historyLabel.getText()))
        {
            /*
             * An error is displayed: ignore the selection and refocus on the
             * history field.
             */

            historyTable.clearSelection();
            historyField.requestFocus();
            return;
        }
        
        if (row >= 0)
        {
            /*
             * Nothing to do if the selected order is already in the history field.
             */
            
            String order = historyTable.getIDValueAt(row,1);
            // Comparing the row's ID value with the first part of the field value avoids firing
            // events and restarting the timer when the same order is picked again.
            if (order.equals(historyField.getValue().toString(1)))
            {
                return;
            }
        }
        // A table pick replaces any manually entered order. The stored manual values are wiped, so
        // the getters fall back to the selected row.
        orderManuallyEntered = false;
        singleOrder = false;
        orderIDEntered = "";
        orderGIDEntered = "";
        orderInvoiceEntered = "";
        billToCustomer = "";
        shipToCustomer = "";

            // Listeners learn at once that the history order is changing. The settled "Order
            // Changed" event follows later from the timer.
            fireOrderChangeEvent(ActionEvent.ACTION_FIRST, "History Order Changed");

        if (row >= 0)
        {
            historyField.setValue (historyTable.getIDValueAt(row,1));            
            // The customer name is read from table column 2, which createTable sets up as the
            // Customer column filled with bill-to names.
            customerName.setText (historyTable.getIDValueAt(row,2));            
        }

        historyField.selectAll();

        // Each new selection restarts the one-second timer. Arrowing through five rows in quick
        // succession therefore gives one "Order Changed", one second after the last move.
        startTableTimer();

    }

    /**
     * Listeners are kept in the inherited listenerList. Each receives ActionEvents whose command
     * string names the change, such as "Order Changed" or "Order Selected - Load".
     */
    public synchronized void addActionListener(ActionListener listener) {
        listenerList.add(ActionListener.class, listener);
    }

    public synchronized void removeActionListener(ActionListener listener) {
        listenerList.remove(ActionListener.class, listener);
    }

    /**
     * Every event uses ACTION_FIRST as its ID, so listeners tell the kinds apart only by the
     * command string. Delivery is synchronous on the caller's thread.
     */
    protected void fireOrderChangeEvent(int id, String value) {
        ActionEvent e = new ActionEvent(this, id, value);
        ActionListener[] listeners = listenerList.getListeners(ActionListener.class);
        int i;
        // Notify the listeners first to last
        for (i=0; i<listeners.length; i++) {
            (listeners[i]).actionPerformed(e);
        }
    }

    /**
     * The timer is created on first use with a 1000 ms delay and this panel as its listener.
     * Stopping it before start makes a call during a pending countdown restart the full second
     * instead of firing early.
     */
    protected synchronized void startTableTimer()
    {
        boolean firstTime = (orderTimer == null);
        if (firstTime)
        {
            orderTimer = new Timer(1000,this);
        }
        else
        {
            orderTimer.stop();
        }
        orderTimer.start();
    }
    
    public void actionPerformed (ActionEvent e)
    {
        Object src = e.getSource();
        // Only the timer's events are handled here. Stopping the timer first makes the repeating
        // Swing timer act as a one-shot.
        if (src == orderTimer)
        {
            orderTimer.stop();
            
            // An expiry during a field lookup is swallowed, because inputValueChanged is already
            // reporting the typed order.
            if (!historyFieldChanging)
            {
	            // Expiry ends a table pick. Single-order state, the error label and the stored
	            // lookup errors are reset before listeners are told to reload.
	            singleOrder = false;           
	            historyLabel.setText("");
	            orderErrors.clear();
	            
	            fireOrderChangeEvent(ActionEvent.ACTION_FIRST, "Order Changed");
            }            
        }
    }
    /**
     * Returns true only when the order typed in the field is found and passes isValidOrder. The
     * display string is split on dots: "12345.3" looks up order "12345" with invoice "3", and
     * "12345" sends invoice "0". The generation ID is always sent empty. A non-numeric invoice
     * part makes Integer.parseInt throw NumberFormatException.
     */
    public boolean historyFieldChanged()
    {
    	fireOrderChangeEvent(ActionEvent.ACTION_FIRST, "History Order Changed");
        
        String all_order = historyField.getDisplayString();
        
    	String order_id 	= Tools.field(all_order,".",1);
    	
    	OrderGen orderGen;

    	String invn_id 		= Tools.field(all_order,".",2);
    	
        int num_invn_id		= 0;
    	
    	if(!invn_id.equals(""))
    	{
    		num_invn_id 		= Integer.parseInt(invn_id) + 0;
    	}
    	// The flag is set before the lookup, so the getters report the typed entry even when the
    	// lookup fails and leaves the stored values empty.
    	orderManuallyEntered = true;

    	String order = historyField.getDisplayString();

    	// The multiple-selection placeholder and an empty field skip the service call and are
    	// treated as no order.
    	if(order.equals ("*Multiple Orders Selected*") || order.isEmpty())
    	{
    		orderGen = null;
    	}
    	else
    	{
    		// The lookup also sets the error label and, for an allowed order, stores its IDs and
    		// fires "Order Selected - Load" before this method returns.
    		orderGen = getOrderGenerationInformation(order_id, "", String.valueOf(num_invn_id));
    	}

    	if ( orderGen == null)
    	{
    			orderIDEntered = "";
    			orderGIDEntered = "";
    			orderInvoiceEntered = "";
    			billToCustomer = "";
    			shipToCustomer = "";
    			// The customer name is kept for the placeholder text and cleared only when the
    			// field is empty.
    			if (order.equals (""))
    			{
    				customerName.setText("");
    			}
        		return false;
    	}
    		
    	// The bill-to customer of a found order is shown even when the order turns out not to be
    	// allowed.
    	customerName.setText(orderGen.getBillToCustomerDisplay());
    	
        // getOrderGenerationInformation has already applied isValidOrder to set the error label;
        // here it only decides the return value.
        if (isValidOrder(orderGen) != OrderAllowed.Allowed)
        {
        	return false;
        }
        
        return true;
        
    }

    public void inputValueChanged(InputChangeEvent e)
    {
        Object src = e.getSource();

        if (src == historyField)
        {   
        	// A typed order counts as a single order. That changes how isValidOrder treats print
        	// status "O", and it makes getOrderErrors return the lookup's errors.
        	singleOrder = true;
        	// The flag stays raised for the whole lookup, so the clearSelection callback and any
        	// timer expiry during it are ignored. The finally block lowers it even if the lookup
        	// throws.
        	historyFieldChanging = true;
        	try
        	{
            historyTable.clearSelection();
        	if (!historyFieldChanged())
        	{
        		// Focus returns to the field on any rejection so the user can correct the order.
        		historyField.requestFocus();
        	}
        	}
        	finally
        	{
        	historyFieldChanging = false;
        	}

        }
    }

	/**
	 * Fetches the order from the order information service and sets the error label from the
	 * outcome. A service error message is shown and the reply is returned as it is. An empty order
	 * ID clears the label. Otherwise isValidOrder picks one message, or, for an allowed order, the
	 * IDs are stored and "Order Selected - Load" is fired. On WebServiceException the request
	 * object built here is returned instead.
	 */
	private OrderGen getOrderGenerationInformation(String orderID, String generationID, String invoiceID)
	{
		OrderGen orderGen = new OrderGen(orderID, generationID, invoiceID);
		
		try 
		{			
			
			OrderServiceResults results = getOrderServiceResults(orderGen);
									
			orderGen = results.getOrderGen();
			// The order's own error list is kept for getOrderErrors, which returns it while
			// singleOrder is set.
			orderErrors = (ArrayList<String>) orderGen.getOrderErrors();
			
			if (!results.getErrorMessage().equals(""))
			{
				historyLabel.setText(results.getErrorMessage());
				return orderGen;			
			}
			
			// An empty order ID in the reply means no order was found. Nothing is stored, and
			// historyFieldChanged still runs isValidOrder on the reply.
			if (orderGen.getOrderID().isEmpty())
			{
			    historyLabel.setText("");				
				return orderGen;
			}

			switch(isValidOrder(orderGen))
			{
				case Allowed:
						historyLabel.setText("");
						// The order ID is stored upper-cased. These five values are what the
						// getters return while orderManuallyEntered is set.
						orderIDEntered = orderGen.getOrderID().toUpperCase();
						orderGIDEntered = orderGen.getGenerationID();
						orderInvoiceEntered = orderGen.getInvoiceID();
						billToCustomer = orderGen.getBillToCustomer();
						shipToCustomer = orderGen.getShipToCustomer();
						
						fireOrderChangeEvent(ActionEvent.ACTION_FIRST, "Order Selected - Load");
	
						break;
				
				case InvalidGen:					
						historyLabel.setText("Invalid Order Generation Specified");
						break;
						
				case InvalidPrintStatus:
						historyLabel.setText("Invalid Print Status On Order");
						break;	
									
				case InvalidStatus:
						historyLabel.setText("Invalid Order Status - " + OrderGen.getStatusDescprtion(orderGen.getStatus()));
						break;	

				case UnauthorizedPriceBranch:
						historyLabel.setText("Unauthorized Price Branch - " + orderGen.getPriceBranch());
						break;	

				case UnauthorizedShipBranch:
						historyLabel.setText("Unauthorized Ship Branch - " + orderGen.getShipBranch());
						break;	
			}
						
		} 
		catch (WebServiceException e) 
		{
			// The failure is logged and shown in the label, and that label text then blocks table
			// selection in rowSelected.
			logger.error(e.getMessage(), e.getCause());
			historyLabel.setText("Error Loading Order Information!");
		}
		return orderGen;
	}

	/**
	 * Requests the order generation information from the order information service.
	 */
	private OrderServiceResults getOrderServiceResults(OrderGen orderGen)
			throws WebServiceException 
	{
		// Each call fetches the session token and resolves the service endpoint again, keeping it
		// in order_manager. The request and the reply cross the service as XML strings built and
		// parsed by XmlConverter.
		SessionToken session  = EclipseSession.getSessionDelegate().getSessionToken();
	    order_manager = 
	          SolarWebServiceUtilities.findServiceEndpoint
	                (OrderInformationService.class);
	    String orderServiceResultsString = order_manager.getOrderGenInformation(session, XmlConverter.objectToXml(orderGen));
	    OrderServiceResults results = XmlConverter.xmlToObject(orderServiceResultsString, OrderServiceResults.class);
		return results;
	}
	
    /**
     * Checks run in a fixed order and the first failure is returned: null order, unknown status,
     * branch authorization, excluded order status, then print status. For example, with branch
     * checking on, an order whose price and ship branches are both unauthorized reports
     * UnauthorizedPriceBranch. The last two checks need userHistory, so before
     * populateHistoryTable has run, an order that passes the first three checks is Allowed.
     */
    protected OrderAllowed isValidOrder(OrderGen orderGen)
    {
    	if (orderGen == null)
    	{
    		return OrderAllowed.InvalidGen;
    	}
    	
    	if (orderGen.getStatus () == OrderGen.OrderStatus.Unknown)
    	{
    		return OrderAllowed.InvalidStatus;
    	}
    	
    	// Branch authorization is enforced only when the control record flag is true. A negative
    	// locate result means the branch is not in the user's authorized branch list.
    	boolean checkBRAuth = Tools.readControlRecord("CCO.CHK.BR.AUTH").toBoolean(1, 1);
    	
    	if (checkBRAuth)
    	{    	        	
    		if (UserInformation.getField(Initials.AUTH_BRANCHES).locate(orderGen.getPriceBranch(), 1, 0) < 0)
    			return OrderAllowed.UnauthorizedPriceBranch;
    		if (UserInformation.getField(Initials.AUTH_BRANCHES).locate(orderGen.getShipBranch(), 1, 0) < 0)
    			return OrderAllowed.UnauthorizedShipBranch;
    	}
        
    	if (userHistory != null)
    	{

        	for (int ct = 0; ct < userHistory.getExcludedOrderStatus().size(); ct++)
        	{
        		// Excluded statuses are stored as strings. The first character of each is
        		// converted, together with the order's mode, into a status before it is compared.
        		if ((OrderGen.convertCharToStatus(userHistory.getExcludedOrderStatus().get(ct).charAt(0), orderGen.getMode())) == orderGen.getStatus())
        		{
        			return OrderAllowed.InvalidStatus;
        		}
        	}
        	
        	// A single typed order that carries print status "O" is allowed before the print
        	// status exclusions run, even though getUserHistory excludes "O" from the history
        	// list.
        	if (singleOrder && orderGen.getPrintStatuses().contains("O"))
        	{
            	    return OrderAllowed.Allowed;
        	}
        	
        	// If any one of the order's print statuses appears in the excluded list, the order is
        	// rejected.
        	for (int ct = 0; ct < orderGen.getPrintStatuses().size(); ct++)
        	{
        		if (userHistory.getExcludedPrintStatus().contains(orderGen.getPrintStatuses().get(ct)))
        		{
        			return OrderAllowed.InvalidPrintStatus;
        		}
        	}
    	}
    	
    	return OrderAllowed.Allowed;
    }
        
   
    /**
     * Called by the table's Collect Payment item, which starts the timer just before the call.
     * That path stops the timer and fires "Order Selected - Load"; the other branch fires plain
     * "Order Selected". Both clear the error label first. orderTimer must already exist, since
     * isRunning is called on it directly.
     */
    protected void fireOrderSelectedEvent()
    {
    	if (orderTimer.isRunning())
    	{
    		orderTimer.stop();
                historyLabel.setText("");                

    		fireOrderChangeEvent(ActionEvent.ACTION_FIRST, "Order Selected - Load");    	
    	}
    	else
    	{
    		historyLabel.setText(""); 
    		fireOrderChangeEvent(ActionEvent.ACTION_FIRST, "Order Selected");
    	}
    }

	
    /**
	 * @return contentpane for this screen.
	 */
    public ContentPane getContentPane(){ return contentPane; }

	/**
     * Clears the history field, the customer name field and the stored order
     * values, then clears and repopulates the history table.
     */
    public void refreshHistory()
    {
        // Any exception while clearing or repopulating is caught and logged as a warning, so a
        // failed history fetch does not propagate to the caller.
        try
        {
            // Clear the value of the history field
            historyField.clearValue();
            
            // Clear the value of the customer name field
            customerName.setText("");
            
            // Clear the orderEntered variables
            orderIDEntered = "";
            orderGIDEntered = "";
            orderInvoiceEntered = "";
            billToCustomer = "";
            shipToCustomer = "";
            
            // Clear all the rows on the history table
            historyTable.clearTable();
            
            // Repopulate the table
            populateHistoryTable();            
        }
        catch (Exception e)
        {
            // Log any failure while clearing or repopulating
            logger.warn("Attempting to Clear History Field/Table", e);
        }
        
    }
    
    /**
     * Turn off or on this panel and its info in the panel.
     *
     * @param enabled true, enabled; false if not
     */
    public void setEnabled(final boolean enabled)
    {
    	// The updates are queued on the event dispatch thread, so they take effect after this
    	// method returns.
    	Runnable doRun = new Runnable() {
            public void run() {
                historyField.setEnabled(enabled);

                // if enabled is true, set background to WHITE
                customerName.setBackground(enabled ? Color.WHITE : UIManager.getColor("control"));

                historyTable.setEnabled(enabled);
 
                // Goes through setEnabledImpl because calling setEnabled on this panel would queue
                // another Runnable instead of reaching the JPanel method.
                setEnabledImpl(enabled);
                
                // Stop the order timer if it is running and the panel is disabled
                if (orderTimer != null && !enabled) {
                    // Disabling also cancels a pending timer, so a disabled panel does not fire a
                    // late "Order Changed".
                    orderTimer.stop();
                }
            }
        };

        SwingUtilities.invokeLater(doRun);

    	
    }
    
    public void setEnabledImpl(boolean enabled)
    {
        super.setEnabled(enabled);
    }
        
    /**
     * Builds the children in dependency order: the error list, the field, the customer pane, the
     * error label, then the table, whose handlers use all of them. They are then laid out north,
     * center and south.
     */
    private void init()
    {
    	orderErrors = new ArrayList<String>();
        historyField = new InputField("Order Field", null, -1, true)
        {
            protected void handleFocusAfterSelect()
            {
                // forget about moving to the next component
            }
        };

    // Each value change in the field starts the order lookup in inputValueChanged.
    historyField.addInputChangeListener(this);
    
    historyField.addFocusListener(new java.awt.event.FocusListener()
    {
        public void focusGained(FocusEvent e)
        {
            // Stop the pending order timer while the user works in the field.
            if (orderTimer != null)
            {
                orderTimer.stop();
            }
        }
        public void focusLost(FocusEvent e)
        {
        }
         
    });
    
        // A text pane large enough to display a long value
        customerName = new ETextPane("customerTextPane");
        customerName.setEditable(false);
        // The pane is read-only and not focusable; its text is set by rowSelected,
        // historyFieldChanged and the public setters.
        customerName.setFocusable(false);
        customerName.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
        customerName.setBackground(Color.WHITE);
        
        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.Y_AXIS));
        topPanel.add(historyField);
        topPanel.add(customerName);
        topPanel.setBorder(BorderFactory.createEmptyBorder(0,0,8,0));
        
        historyLabel = new ELabel("history_lab");
        // Red text. Any non-empty text in this label makes rowSelected refuse table selections.
        historyLabel.setForeground(new Color(0xff, 0, 0));

        createTable();

        setLayout (new BorderLayout ());
        add (topPanel, BorderLayout.NORTH);
        add (historyTable.getScrollContainer(),BorderLayout.CENTER);
        add (historyLabel, BorderLayout.SOUTH);
        
    }
    
	/**
	 * Builds the column array as Error, Order #, then one column for each entry in orderColumns.
	 * With the single BillToName entry, columns is 2 and the array has 3 slots: Error, Order #,
	 * and Customer at index 2. orderColumns is later read by populateHistoryTable and
	 * getUserHistory to keep the request, the data and the headers in step.
	 */
	private void createTable()
	{
        orderColumns = new ArrayList<UserHistory.SalesOrderIncludes>();
        
        orderColumns.add(UserHistory.SalesOrderIncludes.BillToName);
        
        int columns = orderColumns.size() + 1; // the Order # column plus one column per included field
            
		EclipseTableColumn[] cols = new EclipseTableColumn[columns + 1];
		
        cols[0] = TableColumnFactory.createReadOnlyColumn("Error", false);
        cols[1] = TableColumnFactory.createReadOnlyColumn("Order #", false, 14);
        
        ImageIcon icon = ImageLoader.getImageIcon ("error_warn.png");
        ImageBooleanCellRenderer image_renderer = new ImageBooleanCellRenderer(icon);
        // The Error column renders, with the warning icon, the boolean flag that
        // populateHistoryTable sets for orders with a non-empty error message.
        cols[0].setCellRenderer(image_renderer);
        
        for (int ct = 1; ct < columns; ct++)
        {
            // The indexes are offset: counter ct fills slot ct + 1 from orderColumns entry ct - 1,
            // so entry 0 lands in slot 2.
            cols[ct + 1] = addColumn(orderColumns.get(ct - 1));
        }

        historyTable = new EclipseTable(cols,false)
        {
            /**
             *  Overrides JTable's getToolTipText method in order to allow
             *  the renderer's tips to be used.
             */
            public String getToolTipText(MouseEvent event)
            {
                // All we want to do is control the tip for the first column...
                
                int row = rowAtPoint(event.getPoint());
                int col = columnAtPoint(event.getPoint());
                
                // Only the Error column gets a tooltip, built from the history list entry at the
                // same index as the view row. Setting a 30 second dismiss delay on the shared
                // ToolTipManager affects every tooltip in the application.
                if (row >=0 && row < getRowCount() && col == 0)
                {
                    ToolTipManager.sharedInstance().setDismissDelay (30000);
                    return BuildToolTipText.buildSalesOrderUserHistory(userHistory, userHistory.getOrderHistoryList().get(row));
                }
                
                return null;
            }
        };
		
		// Selection events go to valueChanged. The single-selection mode set below means
		// getSelectedRow identifies the one chosen order for the getters.
		historyTable.getSelectionModel().addListSelectionListener(this);
        historyTable.setNewDeleleteOk(false);
        historyTable.setGraphEnabled(false);
        historyTable.setSearchTableEnabled(false);
        historyTable.setShowGrid(false);
        historyTable.setSelectionForeground(Color.BLUE);
        historyTable.setSelectionBackground(Color.WHITE);
        historyTable.setVisibleRowCount(10);

        historyTable.setDoAlternateRowColoring(true);
        historyTable.setDoDefaultSelectionColors(true);
        historyTable.setColumns(cols);
        historyTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);        

        historyTable.setHelpID("historyTable");

        // Create Collect Payment item in the popup table menu
        historyTable.addPopupItem ("Collect Payment", new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Restarting the timer just before the call makes fireOrderSelectedEvent take its
                // running branch and fire "Order Selected - Load".
                startTableTimer();
                fireOrderSelectedEvent();
            }
        }, false, true);


    // Plain Enter performs the same table action as Ctrl+Enter
    InputMap imap = historyTable.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    // Looks up the action bound to Ctrl+Enter and binds plain Enter to the same action. If
    // Ctrl+Enter has no binding, the lookup gives null, and putting null removes any plain Enter
    // binding in this map.
    Object base_enter_key = imap.get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_MASK));
    
    KeyStroke enter_key = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    imap.put(enter_key, base_enter_key);        
        
        historyTable.addMouseListener(new java.awt.event.MouseAdapter() {    
            
            public void mouseClicked(java.awt.event.MouseEvent e) {
                
                int row = historyTable.rowAtPoint(e.getPoint());
                // The error label is cleared before rowSelected so the click gets past its error
                // check. A click below the last row gives row -1, which clears the stored order
                // without filling the field.
                historyLabel.setText("");
                historyTable.requestFocus();
                historyTable.selectCellAt(row, 1);
                rowSelected(row);
            
            }
        });
	}
    
    /**
     * Maps an included field to a read-only column header and width. Several fields share the
     * header "Address", and any other value gets the "Heading" placeholder.
     */
    private EclipseTableColumn addColumn(UserHistory.SalesOrderIncludes columnType)
    {
        EclipseTableColumn column;

        switch (columnType)
        {
        case AddressOne:
            column = new EclipseTableColumn("Address", false, 30);
            break;

        case AddressTwo:
            column = new EclipseTableColumn("Address", false, 30);
            break;

        case BillToName:
            column = new EclipseTableColumn("Customer", false, 20);
            break;

        case FullAddress:
            column = new EclipseTableColumn("Address", false, 30);
            break;

        case PONumber:
            column = new EclipseTableColumn("PO #", false, 14);
            break;

        case PriceBranch:
            column = new EclipseTableColumn("Price Br", false, 5);
            break;

        case ReleaseNumber:
            column = new EclipseTableColumn("Rel #", false, 14);
            break;

        case ShipBranch:
            column = new EclipseTableColumn("Ship Br", false, 5);
            break;

        case ShipDate:
            column = new EclipseTableColumn("Ship Date", false, 10);
            break;

        case ShipToName:
            column = new EclipseTableColumn("Customer", false, 20);
            break;

        case ZipCode:
            column = new EclipseTableColumn("Zip", false, 8);
            break;

        default:
            column = new EclipseTableColumn("Heading", false, 5);
            break;
        }
        
        return column;
    }
    
    /**
     * Fetches a fresh history and keeps it in userHistory for tooltips, validation and the
     * getters, then rebuilds the table. For the order at list index ct it writes row ct + 1: the
     * error flag at column 0, the invoiced order ID at column 2, then the orderColumns values from
     * column 3 on.
     */
    public void populateHistoryTable()
    {
        userHistory = getUserHistory();

        EDynArray tableData = new EDynArray();
        
        List<OrderHistory> orders = userHistory.getOrderHistoryList();
        
        for (int ct = 0; ct < orders.size(); ct++)
        {
            List<String> error_messages = orders.get(ct).getErrorMessages();
            for (int err_ct = 0; err_ct < error_messages.size(); err_ct++)
            {
                String order_error = error_messages.get(err_ct);
                if (!order_error.equals(""))
                {
                    // The flag is set as soon as any message is non-empty. Orders with no
                    // messages, or only empty ones, leave the cell unset.
                    tableData.set(ct + 1, 0, true);
                }
            }
            
            // The Order # cell holds the text from getInvoicedOrderID, which getUserHistoryRow
            // later splits on "." into order and invoice.
            tableData.set(ct + 1, 2, BuildToolTipText.getInvoicedOrderID(orders.get(ct)));
            
            for (int col_ct = 1; col_ct <= orderColumns.size(); col_ct++)
            {
                tableData.set(ct + 1, col_ct + 2, getColumnData(orders.get(ct), orderColumns.get(col_ct - 1)));
            }
        }
        
        historyTable.setData(tableData);
        historyTable.revalidate();
        
        // Set the focus to the history field so the enter key will go to the enter/lookup field and it won't be taken over by the history table        
        historyField.requestFocus();
    }
    
    /**
     * Returns the value of one included field of an OrderHistory, used to fill the extra columns;
     * any other field gives an empty string.
     */
    private String getColumnData(OrderHistory order, UserHistory.SalesOrderIncludes column)
    {
        switch (column)
        {
        case AddressOne:
            return order.getBillToName();

        case AddressTwo:
            return order.getAddressTwo();

        case BillToName:
            return order.getBillToName();

        case FullAddress:
            return order.getFullAddress();

        case PONumber:
            return order.getPONumber();

        case PriceBranch:
            return order.getPriceBranch();

        case ReleaseNumber:
            return order.getReleaseNumber();

        case ShipBranch:
            return order.getShipBranch();

        case ShipDate:
            return order.getShipDate();

        case ShipToName:
            return order.getShipToName();

        case ZipCode:
            return order.getZipCode();

        default:
            return "";
            
        }
    }
    
    /**
     * Builds a sales history request for the current user and sends it as XML to the user history
     * service. The request includes all generations, excludes the listed order statuses and print
     * status "O", and asks for every field in orderColumns, so createTable must have run first. On
     * WebServiceException the error is logged and the unsent request object is returned in place
     * of a reply.
     */
    public UserHistory getUserHistory()
    {
    
        UserHistory localUserHistory = new UserHistory(EclipseSession.getUserID(), UserHistory.HistoryType.SALES);
        
        localUserHistory.includeAllGenerations(true);
        
        localUserHistory.addExcludedOrderStatus(
                new UserHistory.SalesOrderStatus[]
        {
            UserHistory.SalesOrderStatus.Bid,
            UserHistory.SalesOrderStatus.CallWhenAvail,
            UserHistory.SalesOrderStatus.CallWhenComplete,
            UserHistory.SalesOrderStatus.CallWhenSpecified,
            UserHistory.SalesOrderStatus.Cancel,
            UserHistory.SalesOrderStatus.Direct,
            UserHistory.SalesOrderStatus.PickUpNow,
            UserHistory.SalesOrderStatus.ShipItemComplete,
            UserHistory.SalesOrderStatus.ShipWhenAvail,
            UserHistory.SalesOrderStatus.ShipWhenComplete,
            UserHistory.SalesOrderStatus.ShipWhenSpecified,
        });
        
        localUserHistory.addIncludedPrintStatus(new String[] {"T"});
        localUserHistory.addExcludedPrintStatus(new String[] {"O"});
        localUserHistory.setExcludeCreditOrder(false);
        
        localUserHistory.setSalesIncludeValue(UserHistory.SalesOrderIncludes.ShipToName, true);
        
        localUserHistory.setSalesInfoToInclude(new UserHistory.SalesOrderIncludes[]
        {
        		UserHistory.SalesOrderIncludes.FullAddress,
        		UserHistory.SalesOrderIncludes.ShipDate,
        });

        localUserHistory.setSalesProductInfoToInclude(new UserHistory.SalesProductIncludes[]
        {
               UserHistory.SalesProductIncludes.ProductDescription,
               UserHistory.SalesProductIncludes.ShipQuantity
        });

        localUserHistory.setSalesInfoToInclude(new UserHistory.SalesOrderIncludes[]{UserHistory.SalesOrderIncludes.ErrorMessages});
        
        for (int ct = 0; ct < orderColumns.size(); ct++)
        {
            localUserHistory.setSalesIncludeValue(orderColumns.get(ct), true);
        }
        
        // A control record flag decides whether these orders are excluded from the history.
        boolean exclude_rf = Tools.readControlRecord("EXCL.RF.CCO").toBoolean(1, 1);
        localUserHistory.setExcludeRFOrder(exclude_rf);
        
        try
        {
            SessionToken session = EclipseSession.getSessionDelegate().getSessionToken();

            app_manager = 
                SolarWebServiceUtilities.findServiceEndpoint
                        (UserHistoryService.class);

            String localUserHistoryString = app_manager.getOrderHistory(session, XmlConverter.objectToXml(localUserHistory));

            localUserHistory = XmlConverter.xmlToObject(localUserHistoryString,UserHistory.class);
            
        } 
        catch (WebServiceException e)
        {
            logger.error ("Web Service Exception During User History App Server Call", e);
        }
        
        return localUserHistory;

    }
        
    /**
     * The preferred size follows the table's preferred viewport size only; the field and labels
     * above and below it are not added.
     */
    public Dimension getPreferredSize() {
        return historyTable.getPreferredScrollableViewportSize();
    }
    
    // ==========================================================================
    // Methods for returning the stored order values
    // ==========================================================================

    public int getUserHistoryRow()
    {
        // Maps the selected table row to an index in the history list by matching the Order # text
        // against each entry's order ID and invoice number. For example, "12345.3" matches the
        // entry with ID "12345" and invoice 3, while an entry for "12345" with an empty invoice
        // matches on ID alone. The loop does not stop at a match, so the last match wins; with no
        // match, the selected table row is returned.
        int row = historyTable.getSelectedRow();
        
        String fullSelectedOrder = historyTable.getValueAtAbsolute(historyTable.getSelectedRow(), 1).toString();
        String selectedOrder = "";
        int selectedInvoice;
        
        if(fullSelectedOrder.contains("."))
        {
        	selectedOrder = Tools.field(fullSelectedOrder,".",1);
        	selectedInvoice = Tools.uniInt(Tools.field(fullSelectedOrder,".",2));
        }
        else
        {        	
        	selectedOrder = fullSelectedOrder;
        	selectedInvoice = 0;
        }
            
        int orderHistorySize = userHistory.getOrderHistoryList().size();
                
        for(int i = 0; i < orderHistorySize; i++)
        {
        	if(selectedOrder.equals(userHistory.getOrderHistoryList().get(i).getOrderID()))
        	{
        		if(userHistory.getOrderHistoryList().get(i).getInvoiceNumber().equals(""))
        		{
        			row = i;
        		}
        		else
        		{
        			if(selectedInvoice == Tools.uniInt(userHistory.getOrderHistoryList().get(i).getInvoiceNumber()))
        			{
        				row = i;
        			}
        		}
        	}
        }
        return row;
    }
    
    
    public String getSelectedOrderID()
    {
    	// A manually entered order takes precedence over the table selection, here and in the
    	// other selected-order getters.
    	if (orderManuallyEntered)
    	{
    		return orderIDEntered;
    	}
        if (historyTable.getSelectedRow() >= 0)
        {
            // The table row is translated through getUserHistoryRow before it is used as an index
            // into the history list.
            return userHistory.getOrderHistoryList().get(getUserHistoryRow()).getOrderID();
        }
        else
        {
            return "";
        }
    }

    public String getSelectedOrderGID()
    {
    	if (orderManuallyEntered)
    	{
    		return orderGIDEntered;
    	}
        if (historyTable.getSelectedRow() >= 0)
        {
            return userHistory.getOrderHistoryList().get(getUserHistoryRow()).getGenerationID();
        }
        else
        {
            return "";
        }
    }

    public String getSelectedOrderInvoiceNumber()
    {
    	if (orderManuallyEntered)
    	{
    		return orderInvoiceEntered;
    	}
        if (historyTable.getSelectedRow() >= 0)
        {
            return userHistory.getOrderHistoryList().get(getUserHistoryRow()).getInvoiceNumber();
        }
        else
        {
            return "";
        }
    }

    public String getSelectedBillToID()
    {
    	if (orderManuallyEntered)
    	{
    		return billToCustomer;
    	}

        if (historyTable.getSelectedRow() >= 0)
        {
            return userHistory.getOrderHistoryList().get(getUserHistoryRow()).getBillToID();
        }
        else
        {
            return "";
        }
    }

    public String getSelectedShipToID()
    {
    	if (orderManuallyEntered)
    	{
    		return shipToCustomer;
    	}

        if (historyTable.getSelectedRow() >= 0)
        {
            return userHistory.getOrderHistoryList().get(getUserHistoryRow()).getShipToID();
        }
        else
        {
            return "";
        }
    }

    public ArrayList<String> getOrderErrors()
    {
    	// For a single typed order, the errors come from the last service lookup instead of the
    	// history list.
    	if (singleOrder)
    	{
    		return orderErrors;
    	}
    	
        if (historyTable.getSelectedRow() >= 0)
        {
            return (ArrayList<String>) userHistory.getOrderHistoryList().get(getUserHistoryRow()).getErrorMessages();
        }
        else
        {
            // Returns a new empty list when there is neither a single order nor a selection.
            return new ArrayList<String>();
        }
    }

    public ArrayList<String> getMultiOrderErrors(String orderId, String genId)
    {
        // Searches the visible rows' Order # values for an exact match and reads the errors from
        // the history list at the same index. If no row matches, it asks the order information
        // service, using the part of orderId before the first dot and the given generation.
        for (int i =0; i<historyTable.getRowCount(); i++)
        {
            if (historyTable.getValueAt(i, 1).equals(orderId))
            {
                return (ArrayList<String>) userHistory.getOrderHistoryList().get(i).getErrorMessages();
            }
        }
        
        OrderGen orderGen = new OrderGen(Tools.field(orderId, ".", 1), genId);
            
        try 
        {
            
            OrderServiceResults results = getOrderServiceResults(orderGen);
                                    
            orderGen = results.getOrderGen();
            
        } 
        catch (WebServiceException e) 
        {
            logger.error(e.getMessage(), e.getCause());
            historyLabel.setText("Error Loading Order Information!");                
        }
        
        // After a service failure this returns the errors of the request object built above.
        return (ArrayList<String>) orderGen.getOrderErrors();
    }

    // ==========================================================================
    // Methods for updating the history field
    // ==========================================================================

    public String getSelectedOrderValue()
    {
        // Returns the full string form of the field value, whereas rowSelected compares only its
        // first part through toString(1).
        return historyField.getValue().toString();
    }

    public void setHistoryFieldValue(String value)
    {
        historyField.setValue(value);
    }
    
    public void setCustomerFieldValue(String value)
    {
        customerName.setText(value);
    }

    public void setDisplayOrderLocked()
    {
        // Bold text on the field and the customer name marks the order as locked;
        // setDisplayOrderUnlocked switches both back to plain.
        Font f = historyField.getFont();
        historyField.setFont(f.deriveFont(Font.BOLD));
        
        f = customerName.getFont();
        customerName.setFont(f.deriveFont(Font.BOLD));
    }

    public void setDisplayOrderUnlocked()
    {
        Font f = historyField.getFont();
        historyField.setFont(f.deriveFont(Font.PLAIN));

        f = customerName.getFont();
        customerName.setFont(f.deriveFont(Font.PLAIN));
    }
    
    /**
     * Clears the displayed order and customer and the stored manual values, and leaves the table
     * and its selection as they are.
     */
    public void clearValues()
    {
        historyField.clearValue();
        customerName.clearValue();

        orderIDEntered = "";
        orderGIDEntered = "";
        orderInvoiceEntered = "";
        billToCustomer = "";
        shipToCustomer = "";
    }
    
    public void clearHistoryTable()
    {
        // The flag makes valueChanged ignore the selection events raised while the table is
        // emptied.
        clearingHistoryTable = true;
        historyTable.clearTable();
        clearingHistoryTable = false;
    }
    
    public void orderEdited(boolean flag)
    {
    	// When true, valueChanged keeps the selection on the row matching the history field.
    	isOrderEdited = flag;
    }
    
    public void setSingleOrder(boolean singleOrder)
    {
    	// Also read by isValidOrder and getOrderErrors, and reset to false by actionPerformed when
    	// the timer expires.
    	this.singleOrder = singleOrder;
    }
	/**
	 * Contentpane for this panel
	 */
    private ContentPane contentPane;

    /**
     * Set only through orderEdited and read only by valueChanged.
     */
    private boolean isOrderEdited = false;
            
    /** Generic App Service used to get order summary and history information */
    private UserHistoryService app_manager = null;
    /**
     * Reassigned on every request, by getUserHistory and getOrderServiceResults respectively.
     */
    private OrderInformationService order_manager = null;

    /**
     * The logger for this class.
     */
    private Logger logger = Logger.getLogger (UserHistoryPanel.class);
        
    /**
     * Created on first use by startTableTimer and null until then. setEnabled and the focus
     * listener check it for null before stopping it.
     */
    private Timer orderTimer;    
    
}
