package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.InventoryInquiry;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class EclipseCommerceMaintNew
    extends ContentPane
    implements ActionListener, TableInputChangeListener
{
	/**
	 * Constructor without an order.
	 */
	public EclipseCommerceMaintNew(String prod_id, String branch ) {
		super("Eclipse B2B Commerce");
		this.prod_id = prod_id;
		this.branch = branch;
		buildMenus();
	}

    /**
     * Constructor with the order and line used when sending an order.
     */
    public EclipseCommerceMaintNew(String prod_id, String branch, Ledger order, String ldid ) {
        super("Eclipse B2B Commerce");
        this.order = order;
        this.ldid = ldid;
        this.prod_id = prod_id;
        this.branch = branch;
        buildMenus();
    }

	/**
	 * Overrides ContentPane.hasExternalMenus()
	 */
	public boolean hasExternalMenus() {
		return true;
	}
	
	/**
	 * Overrides ContentPane.getExternalMenus()
	 */
	public Component[] getExternalMenus() {
		return menus;
	}

	/**
	 * Builds this window's menus.
	 */
	protected void buildMenus() {
		
		// create menus
		menus = new EMenu[2];
		menus[0] = new EMenu( "File", 'F' );
		menus[0].addItem( "One Inq", 'O', 0, this );
		menus[0].addItem( "All Inq", 'A', 0, this );
		menus[0].addItem("Send Order", 'S', 0, this);
		menus[0].addExitItem( this );

		menus[1] = new EMenu( "Inquiries", 'Q' );
		menus[1].addItem( "Inventory Inquiry", 'I', 0, this );		
		menus[1].addItem( "Future Ledger", 'F', 0, this );
		menus[1].addItem( "History Ledger", 'H', 0, this );

		// These lookups discard their results.
		menus[1].getMenuComponent(1);
		menus[1].getMenuComponent(2);

	}
	
	/**
	 * Handles menu actions.
	 */
	public void actionPerformed(ActionEvent e) {

		String cmd = e.getActionCommand();
            if (cmd.equals("One Inq")) {
                int row = table.getSelectedRow(); // grab which row is selected
                String vendor_id = table.getIDValueAt(row, 0); // find vendor id of the selected row
                // Only position 1 is overwritten, so ids left at higher positions by an earlier
                // "All Inq" still go to the subroutine. Nothing here checks for a selected row;
                // with none, the row passed to getIDValueAt is whatever getSelectedRow returns.
                vendor_ids.set(1, vendor_id); // dynarray index 1 because we only need to re-run for selected vendor, not all
                getData(vendor_ids); // call function to run subroutine
                displayTableData(); // display it in the table
            } else if (cmd.equals("All Inq")) {
                table.getRowCount();
                int ct = table.getRowCount();
                // Positions 1..ct line up with table rows 0..ct-1. With 3 rows, rows 0, 1 and 2
                // fill positions 1, 2 and 3.
                for (int i = 1; i <= ct; i++) { // loop to iterate through every vendor row in the table
                    int row = i - 1; // table rows are 0-based, dynarray positions 1-based
                    String vendor_id = table.getIDValueAt(row, 0);
                    vendor_ids.set(i, vendor_id);
                }
                getData(vendor_ids);
                displayTableData();
            } else if (cmd.equals("Send Order")) {
                String msg = "What type of P/O do you want to create?";
                String[] buttons = new String[]
                                             {
                                                "Direct",
                                                "Procured",
                                                "Tagged"
                                             };
                char[] mnemonics = new char[]
                                            {
                                               'D',
                                               'P',
                                               'T'
                                            };
                // The returned choice is 0-based and converted to 1-based for EC.CREATE.PROC:
                // Direct=1, Procured=2, Tagged=3.
                int choice = EclipseOptionPane.showOptionDialog( "P/O Type", this, msg, "P/O Type", EclipseOptionPane.QUESTION_MESSAGE, buttons, mnemonics, 0 );
                if ( choice < 0 || choice >= buttons.length ) return;
                int row = table.getSelectedRow();
                String vendor_id = table.getIDValueAt(row, 0);
                // This passes the chosen button index plus one; a dismissed dialog sends nothing.
                sendOrder(vendor_id, choice+1);

            } else if (cmd.equals("Inventory Inquiry")) {
                EclipseWindowController.createWindow( this,  new InventoryInquiry(prod_id, branch) );
			} else if (cmd.equals("Future Ledger")) {
				EclipseWindowController.createWindow( this, new ProductFutureLedger(prod_id, branch) );
		    } else if (cmd.equals("History Ledger")) {
		    	EclipseWindowController.createWindow( this, new InventoryHistoryLedger(prod_id, "", branch) );
			} else if (cmd.equals("Exit")) {
				closeWindow();
			}
		
	}
	
	// Adds the right-click popup items to the table.
	protected void setPopupItems() {
		table.addPopupItem("One Inq", this, false);
		table.addPopupItem("All Inq", this, false);
		table.addPopupItem("Send Order", this, false);
	}
	
	/**
	 * Method defined in TableInputChangeListener.
	 */
	public void inputValueChanged(TableInputChangeEvent e) {


	}
	
	/**
	 * Creates the Component that will be displayed in this window.
	 */
	public void initContent() {
		
		// create the table and custom panels
		createTable();
		JPanel p= new JPanel(new BorderLayout());
		p.add(createDescriptionPanel(), BorderLayout.CENTER);
		p.add(createInfoFieldPanel(), BorderLayout.EAST);
		
		// layout the window
		setLayout(new BorderLayout());
		add( p, BorderLayout.NORTH );
		add( table.getScrollContainer(), BorderLayout.CENTER );
		add( createStatusBar(), BorderLayout.SOUTH );
		
	}
	
	/**
	 * Creates the table and columns that will be displayed in the bottom half
	 * of the window.
	 */
	private void createTable() {

		EclipseTableColumn[] cols = new EclipseTableColumn[7];
		cols[VENDOR_COL] = TableColumnFactory.createReadOnlyColumn("B2B Vendor", false, 30);
		cols[NETWORK_COL] = TableColumnFactory.createReadOnlyColumn("Network", false, 10);
		cols[STATUS_COL] = TableColumnFactory.createReadOnlyColumn("Status", false, 10);
		cols[AVAIL_COL] = TableColumnFactory.createReadOnlyColumn("Avail Qty", false, 10);
		cols[PRICE_COL] = TableColumnFactory.createReadOnlyColumn("Your Price", false, 10);
        cols[DESC_COL] = TableColumnFactory.createReadOnlyColumn("Vendor's Description", false, 30);
		cols[DETAIL_COL] = TableColumnFactory.createReadOnlyColumn("Detail", false, 30);
		table = new EclipseTable(cols, false, true);
		
	}
	
	/**
	 * Creates the panel that displays the product's description
	 * in the top of the window.
	 */
	private Container createDescriptionPanel() {

		// create the input box 
		product_desc = new TextAreaInput("product_desc", 3, 35);
		product_desc.setEditable(false);
		product_desc.setDisabledBackground(UIManager.getColor("TextArea.background"));

		// create the panel
		JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createTitledBorder("Description"));
		p.add(product_desc, BorderLayout.CENTER);
		
		return p;
		
	}
	
	/**
	 * Creates the panel that displays a variety of product information
	 * in the top of the window.
	 */
	private Container createInfoFieldPanel() {
		
		// create the value labels
		status_label = createInfoLabel();
		weight_label = createInfoLabel();
		load_label = createInfoLabel();
		pkg_qty_label = createInfoLabel();
		buy_line_label = createInfoLabel();
		price_line_label = createInfoLabel();
		
		// create the panel
		JPanel p = new JPanel(new GridLayout(1, 2, 5, 0));
		p.setBorder(BorderFactory.createTitledBorder("Product Information"));
		
		// display items 1-3 on the left side of panel
		InputPanel ip = new InputPanel();
		ip.add("Status", status_label);
		ip.add("Weight", weight_label);
		ip.add("Load", load_label);
		p.add(ip);

		// display items 4-6 on the right side of panel
		ip = new InputPanel();
		ip.add("Package Qty", pkg_qty_label);
		ip.add("Buy Line", buy_line_label);
		ip.add("Price Line", price_line_label);
		p.add(ip);
		
		return p;
		
	}
	
	/**
	 * Helper method for creating the value labels.
	 */
	private JLabel createInfoLabel() {
		
		JLabel result = new JLabel();
		result.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		// Sizing the label to an eight-character sample fixes its width before the real value is
		// set, so the layout does not shift as values change.
		result.setText("12345678");	// longest value text to use to set preferred size
		result.setPreferredSize(result.getPreferredSize());
		result.setText("");
		return result;
		
	}
	
	/**
	 * Create the status bar for this window. The status bar will contain the
	 * product ID, a View Only label, and the line information component.
	 */
	protected EclipseStatusBar createStatusBar() {
		
		EclipseStatusBar bar = new EclipseStatusBar();
		
		// create the product ID status label
		id_label = new JLabel();
		bar.add("Product : ", id_label, 12, 1.0 );

		// add the view only label and table's line information component
		bar.add( getViewOnlyLabel(), 8, 0.0 );
		bar.add( table.getLineInfoComponent(), 9, 0.0 );
		
		return bar;
		
	}
	
	/**
	 * Called after the frame has been created and opened, which is after
	 * the initContent() method is called.
	 */
	public void frameOpened(EclipseFrameEvent e) {
		 // Data loading waits until the frame is open, because getData reads rows from the table
		 // built in initContent.
		 init();
		setPopupItems();
	}
	
	/**
	 * Called when the Eclipse window is closing.  If the data has
	 * changed, give the user the option to save or cancel the close.
	 */
	public boolean windowCloseAllowed() {
		
		boolean close_ok = true;
		if ( changed ) {
			int ret = EclipseOptionPane.showSaveDialog( this );
			// Return 0 keeps the window open, 1 closes it without saving, and 6 clears the change
			// flag and closes.
			switch(ret) {
				case EclipseOptionPane.CANCEL_OPTION: close_ok = false; break;
				case EclipseOptionPane.NO_OPTION: close_ok = true; changed = false; break;
				case EclipseOptionPane.YES_OPTION: {
					saveAndClose(false);
					close_ok = true;
				}
			}
		}
		return close_ok;
		
	}
	
	/**
	 * Initializes each window.  This method is called
	 * after the window has been opened.
	 */
	protected void init() {
 
	    // Starts with an empty id list, so the first call asks the subroutine for every vendor
	    // rather than a chosen subset.
	    vendor_ids = new EDynArray("");
		getData(vendor_ids);
		displayHeaderData();
		displayTableData();
		return;
	}
	

	/**
	 * Marks rows whose vendor id is already in vendor_ids as "Send" in column 2, then calls
	 * EC.PROD.INQ.GET.DATA with args 0-2 in and 3-5 out. If the call throws, the exception is only
	 * logged, and product_data and vendor_data keep their previous values.
	 */
	protected void getData(EDynArray vendor_ids) {

	    int row_ct = table.getRowCount();

	    for (int i = 0; i < row_ct; i++) { // loop to iterate through every vendor row in the table
            String vendor_id = table.getIDValueAt(i, 0); // returns the vendor ID of the row being looped
            // A position above zero means the id was found; Tools.locate counts positions from 1.
            int pos = Tools.locate(vendor_id, vendor_ids, 1); // checks if the vendor ID is contained in the list of calculated vendor IDs
            if (pos > 0) { // if the vendor ID is contained in the calculated array
                table.setIDValueAt("Send", i, 2, false); // sets the corresponding row to "Send"
            }
        }

		try
        {
            EclipseSubroutine subr = new EclipseSubroutine("EC.PROD.INQ.GET.DATA",6);
            subr.setArg(0, prod_id );
            subr.setArg(1, branch);
            subr.setArg(2, vendor_ids);

            subr.call();
            product_data = new EDynArray(subr.getArg(3));
			vendor_data = new EDynArray(subr.getArg(4));
			EDynArray error_msg = new EDynArray(subr.getArg(5));
			
			// Only attribute 1 of the error list is checked; any text there stops processing after
			// the dialog is shown.
			String error = error_msg.get(1).toString();
			if ( !error.equals("") ) {
				EclipseOptionPane.showErrorMessage( "Error", 
						this,
				 	  	"An unexpected error occurred calling EC.PROD.INQ.GET.DATA.  Please try again." );
				// Returning here skips nothing further in this method, but product_data and
				// vendor_data have already been replaced by this call's results.
				return;
			}
		}
        catch( Exception e )
        {
				LOGGER.error( "Failed to complete call to subroutine EC.PROD.INQ.GET.DATA", e );
		}
		
	}
	
	
	/**
	 * Attributes 1 to 7 of product_data fill, in order: description, status, weight, load, package
	 * qty, buy line and price line. This must run after getData.
	 */
	protected void displayHeaderData() {
		
		id_label.setText(prod_id);
		if ( product_data == null ) return;
		product_desc.setDisplayString(product_data.get(1).toString());
		status_label.setText(product_data.get(2).toString());
		weight_label.setText(product_data.get(3).toString());
		load_label.setText(product_data.get(4).toString());
		pkg_qty_label.setText(product_data.get(5).toString());
		buy_line_label.setText(product_data.get(6).toString());
		price_line_label.setText(product_data.get(7).toString());
		
	}
	
	
	protected void displayTableData() {
		
		table.setData(vendor_data);
		if ( table.getRowCount() > 0 ) {
			// Selecting the first cell gives the menu and popup actions a current row by default.
			table.selectCellAt(0, 0);
			table.requestFocus();
		}
		
	}
	
    /**
     * This uses the order and ldid from the four-argument constructor. Through the two-argument
     * constructor, order is null. Args 0-5 are inputs; the P/O id comes back in arg 7 and the
     * error list in arg 8.
     */
    protected void sendOrder(String vendor_id, int choice) {
        try
        {
            OESubroutine subr = new OESubroutine(order, "EC.CREATE.PROC", 9, true, ldid);
            subr.setArg(0, order.getID());
            subr.setArg(1, Integer.toString(order.getGen()));
            subr.setArg(2, ldid);
            subr.setArg(3, choice);
            subr.setArg(4, vendor_id);
            subr.setArg(5, branch);

            subr.call();
            po_id = new String(subr.getArg(7));
            EDynArray error_msg = new EDynArray(subr.getArg(8));
            String error = error_msg.get(1).toString();
            // The created message and the error message are independent, so both can appear for
            // one call.
            if ( ! po_id.equals("")) {
                String message =  "Order # " + po_id + " has been created.";
                EclipseOptionPane.showMessageDialog("poCreated", this, message);
            }


            if ( !error.equals("") ) {
                EclipseOptionPane.showErrorMessage( "Error",
                        this,
                        "An unexpected error occurred calling EC.CREATE.PROC.  Please try again." );

            }
        }
        catch( Exception e )
        {
            LOGGER.error( "Failed to complete call to subroutine EC.CREATE.PROC", e );
        }
    }

	protected void saveAndClose(boolean closeWindow) {
		
		changed = false;
		if ( closeWindow ) closeWindow(false);
		return;
		
	}
	
    // member variables
    protected Ledger order;
    protected String ldid;

	protected boolean changed = false;
	protected TextAreaInput product_desc;
	protected EclipseTable table;
	protected EMenu[] menus;
	protected JLabel id_label;
	protected JLabel status_label;
	protected JLabel weight_label;
	protected JLabel load_label;
	protected JLabel pkg_qty_label;
	protected JLabel buy_line_label;
	protected JLabel price_line_label;
	protected EDynArray product_data;
	protected EDynArray vendor_data;
	protected EDynArray vendor_ids;
	protected String prod_id;
	protected String branch;
	protected String po_id;

	protected static final int VENDOR_COL = 0;
	protected static final int NETWORK_COL = 1;
	protected static final int STATUS_COL = 2;
	protected static final int AVAIL_COL = 3;
	protected static final int PRICE_COL = 4;
    protected static final int DESC_COL = 5;
	protected static final int DETAIL_COL = 6;

	private static final Logger LOGGER = Logger.getLogger(EclipseCommerceMaintNew.class);
}
