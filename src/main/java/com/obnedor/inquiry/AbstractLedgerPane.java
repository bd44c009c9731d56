/*
 * Shows the ledger of one customer or vendor: an entity field, an address and contact panel, and a
 * paged table of ledger rows that comes from a data subroutine named by the subclass. initContent
 * builds the layout, the table and its views, and getExternalMenus builds the menus;
 * getExternalMenus reads viewManager, so initContent has to run first. Entering an ID calls
 * getData, which calls the subroutine, sorts the rows, caches them under the current page number
 * and fills the table. Paging moves current_page through that cache and fetches "BACKWARD" when a
 * higher page is not cached yet. Mode "C" adds Refresh, Reprint, table views and a zero-cash
 * filter that is applied only when rows are shown.
 */
package com.obnedor.inquiry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipsePrintJob;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.PageScrollListener;
import com.obnedor.PageableScrollPane;
import com.obnedor.Tools;
import com.obnedor.files.BranchAuthorization;
import com.obnedor.files.Entity;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.StartEndDateVerifier;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.orderentry.ar.ARAdjustments;
import com.obnedor.table.CompanyPhoneTable;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableView;
import com.obnedor.table.TableViewChangeEvent;
import com.obnedor.table.TableViewChangeListener;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

/**
 * This class is extended by ledger type of pane classes,
 * such as the AR/AP ledger panes.
 */

public abstract class AbstractLedgerPane extends ContentPane
	implements
		ActionListener,
		InputChangeListener,
		PageScrollListener,
		TableViewChangeListener {

	private static final String CLASS_NAME =
		AbstractLedgerPane.class.getName();

	private static final Logger LOGGER =
		Logger.getLogger(CLASS_NAME);

	protected CustomerValidation customervalidation;
	protected InputField customerinput;
	protected DateInput asof_field;
	
	protected EclipseTable datatable;
	/**
	 * Holds 7 columns in mode "C" and 8 in any other mode; index 7 is the P/O Number column and is
	 * filled only in mode "V".
	 */
	protected EclipseTableColumn[] datatablecolumn;
	
	protected PageableScrollPane pagescrollpane;
	// First and last row of the current page, used as the
	// starting point for the next subroutine call.
	protected String page_data = "";
	/**
	 * Either "" for a fresh load or "BACKWARD", which selPrev sets before it fetches a page that
	 * is not cached.
	 */
	protected String direction;
	protected String title = "";
	
	protected CompanyPhoneTable contacts;
	
	protected JLabel customerlabel;
	protected JLabel statuslabel;
	
	/**
	 * Sent as argument 0 of the data subroutine; it is "" until an ID is entered and is set back
	 * to "" by nextItem.
	 */
	protected String cust_id = "";
	/**
	 * Raw entity record from argument 4 of the data subroutine; getData reads the name from
	 * attribute 9, address lines from attribute 2 and a location line from attributes 3, 4 and 5.
	 */
	protected String cuss_data = "";
	
	/**
	 * Name taken from attribute 9 of cuss_data; it appears in the title and the entity field and
	 * is passed to ARAdjustments and ARLedgerAudit.
	 */
	protected String comp = "";
	/**
	 * Criteria returned by the ARSelectionInput dialog, where "" means no selection; sent as
	 * argument 5, and in mode "C" attribute 2 is blanked before every call.
	 */
	protected String select_crit = "";
	
	protected EMenu menu[];
	
	protected JLabel line_label = new JLabel("");
	
	protected JLabel page_label;
	
	/**
	 * Pages are numbered from 1, and the number grows as the user pages up through selPrev;
	 * last_page is the highest page fetched so far. getData("") sets both to 1.
	 */
	protected int current_page = 0;
	protected int last_page = 0;
	
	/**
	 * Set to false when getData starts and to true only after a call has filled the table; it
	 * stays false if the call throws or returns a view authorization message.
	 */
	protected boolean can_read_table = false;
	
	/**
	 * Taken from argument 6 of the data subroutine; once it is true, last_page is final and
	 * setStatusBar shows "Page n of m".
	 */
	protected boolean eof;
	
	/**
	 * Sent as argument 7 of the data subroutine; this class never assigns it.
	 */
	protected EDynArray auths;
	
	/**
	 * Replaced from argument 8 after each data call, sent as argument 5 of the print subroutine,
	 * and emptied and refilled by the Select Criteria dialog.
	 */
	protected EDynArray s_branches;
	
	protected JMenu view_menu;
	
	protected EMenuItem mItem;
	
	protected TextAreaInput address_field;
	
	protected EMenuItem
		print,
		reprint,
		post_hist,
		select_criteria,
		clear_sel,
		audit,
		view_order,
		edit_order,
		change_curr;
	
	/**
	 * Prefix written before cust_id in the status bar label.
	 */
	protected String entity = "";
	/**
	 * "C" selects customer behaviour and "V" adds the P/O column and view; any value other than
	 * "C" gets the A/P titles and the shorter menus.
	 */
	protected String mode = "";
	
	protected SEDatePane se_date_pane;
	
	// A collection of all the data pages.
	protected Hashtable<Integer, EDynArray> pages =
		new Hashtable<Integer, EDynArray>();
	
	// To maintain the 'asof' date row position.
	protected int asof_date_row = -1;
	
	/**
	 * View index passed to viewManager.setView in initContent; 0 is the only view that exists in
	 * mode "C".
	 */
	protected int default_view = 0;
	protected DefaultViewManager viewManager;
	// This contains the 'current' body data
	// that has NOT been filtered according to the
	// visibility settings.
	protected EDynArray allData;
	// to toggle visibility of zero cash entries
	protected ECheckBoxMenuItem zero_receipts_menuitem;
	
	/**
	 * Currency code sent as argument 10 of the data subroutine; it is "" until Change Currency is
	 * used, and "DEFAULT" when the chosen code equals the base currency.
	 */
	protected String xtype = "";
	
	/**
	 * Modal dialog that asks for a start and an end date and can also show the customer name as a
	 * read-only field. Callers read the chosen button through getReturnValue and the dates through
	 * getStart and getEnd. It reads the outer customerlabel and mode, so the outer initContent
	 * must have run before this dialog is built.
	 */
	protected class SEDatePane extends ContentPane
		implements ActionListener {
		
		private DateInput start_date, end_date;
		private boolean add_cus_field;
		private String cus_name;
		/**
		 * Stays "" unless OK or Cancel is pressed, so a dialog closed any other way gives neither
		 * "OK" nor "Cancel".
		 */
		private String ret_val = "";
		
		
		public SEDatePane () {
			this(false, "");
		}
		
		
		public SEDatePane (boolean add_cus, String cus_name) {
			this.add_cus_field = add_cus;
			this.cus_name = cus_name;
		}
		
		
		public void initContent () {
			start_date = new DateInput ("");
			end_date = new DateInput ("");
			start_date.setPreferredWidth(15);
			// Links the two date inputs so the verifier can check the start date against the end
			// date.
			new StartEndDateVerifier(start_date, end_date, this);
			
			EButton ok = new EButton ("", "OK");
			ok.setMnemonic('O');
			ok.addActionListener(this);
			
			JPanel p = new JPanel(new GridBagLayout()); 
			
			GridBagConstraints gc = Tools.createConstraints();
			
			// Uses the text of the outer customerlabel, which only exists once the outer
			// initContent has run.
			if (add_cus_field) {
				p.add(new JLabel(customerlabel.getText()), gc);
			}
			
			p.add(new JLabel("Start Date"), gc);
			p.add(new JLabel("End Date"), gc);
			
			// All labels are added first; then gridx moves to 1 and the fields are added in the
			// same order as their labels, so the two sequences must keep matching orders when a
			// row is added.
			gc.gridx = 1;
            gc.weightx = 1d;
            if (add_cus_field) {
            	JTextField field = new JTextField(cus_name, 20);
            	field.setEditable(false);
            	p.add(field, gc);
            }
            p.add(start_date, gc);
            p.add(end_date, gc);
            
            p.setBorder(BorderFactory.createLoweredBevelBorder());
            
            JPanel p1 = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
            p1.add(ok);
            EButton cancel = new EButton ("", "Cancel");
            cancel.setMnemonic('C');
            cancel.addActionListener(this);
            p1.add(cancel);
            
            setLayout(new BorderLayout());
            add(p, BorderLayout.CENTER);
            add(p1, BorderLayout.SOUTH);
            
            // Reads the outer pane's mode; the customer field is shown only for the invoice
            // reprint variant.
            if (mode.equals("C")) {
            	if (!add_cus_field)
            		setTitle("A/R Ledger Printing");
            	else
            		setTitle("A/R Ledger Invoice Re-Printing");
            } else {
            	setTitle("A/P Ledger Printing");
            }
		}
		
		
		public String getReturnValue () {
			return ret_val;
		}
		
		
		public String getStart () {
			return start_date.getID();
		}
		
		
		public String getEnd () {
			return end_date.getID();
		}
		
		
		public void actionPerformed (ActionEvent e) {
			if (e.getActionCommand().equals("OK")) {
				// When the customer field is shown, both dates are required; for plain printing
				// either date may be blank and is then passed on as "".
				if (add_cus_field && (getStart().equals("") || getEnd().equals(""))) {
					EclipseOptionPane.showErrorMessage("DatesRequired", this, "Please enter both start date and end date!");
					return;
				}
				
				ret_val = "OK";
				closeWindow();
			} else if (e.getActionCommand().equals("Cancel")) {
				ret_val = "Cancel";
				closeWindow();
			}
		}
	}
	
	
	public AbstractLedgerPane (){
	}
	
	
	/**
	 * Returns the mode passed to ARAdjustments for the posting history.
	 */
	protected abstract String getAdjustmentMode ();
	
	
	/**
	 * Dispatches on the action command string. Menu items and popup items send their own labels as
	 * commands, so renaming a label needs the same change to the string compared here.
	 */
	public void actionPerformed (ActionEvent e) {
    	String cmd = e.getActionCommand();
    	
    	if (cmd.equals("Exit")) {
    		closeWindow();
    	} else if (cmd.equals("View Order") || cmd.equals("View Invoices")) {
    		// Reads the display value of column 0 of the selected row. A reference that starts
    		// with "Y" first needs branch authorization for the entity ID and the branch in column
    		// 2; any other reference opens directly. The last argument is true for View and false
    		// for Edit.
    		String ref_id = datatable.getDisplayValueAt(datatable.getSelectedRow(), 0);
    		
    		if (ref_id.startsWith("Y")) {
    			String VendId = customerinput.getID();
    			String branch = datatable.getDisplayValueAt(datatable.getSelectedRow(), 2);
    			
    			if (BranchAuthorization.checkEntityAuthorization(this, VendId, branch)) {
    				Tools.viewEditString(this, ref_id, true);
    			}
    		} else {
    			Tools.viewEditString(this, ref_id, true);
    		}
    	}  else if (cmd.equals("Edit Order") || cmd.equals("Edit Invoices")) {
    		String ref_id = datatable.getDisplayValueAt(datatable.getSelectedRow(), 0);
    		
    		if (ref_id.startsWith("Y")) {
    			String VendId = customerinput.getID();
    			String branch = datatable.getDisplayValueAt(datatable.getSelectedRow(), 2);
    			
    			if (BranchAuthorization.checkEntityAuthorization(this, VendId, branch)) {
    				Tools.viewEditString(this, ref_id, false);
    			}
    		} else {
    			Tools.viewEditString(this, ref_id, false);
    		}
    	} else if (cmd.equals("Print")) {
    		print();
    	} else if (cmd.equals("Reprint Invoices")) {
    		invoiceReprint();
    	} else if (cmd.equals("Next Item")) {
    		// Next Item and Refresh go ahead only if windowCloseAllowed agrees, because both throw
    		// away the shown data.
    		if (windowCloseAllowed()) {
    			nextItem();
    		}
    	} else if (cmd.equals("Refresh")) {
    		// Refresh the ledger data
    		if (windowCloseAllowed()) {
    			getData("");
    		}
    	} else if (cmd.equals("Select Criteria")) {
    		// Modify selection criteria
    		EDynArray s_branches_save = new EDynArray(s_branches);
    		String select_crit_save = select_crit;
    		
    		// rewrite it, allowing for new selections
    		// remember old settings in case canceled.
    		s_branches = new EDynArray();
    		
    		select_crit = EclipseWindowController.showDialog(this,
    				new ARSelectionInput(select_crit, mode, s_branches),
    				true);
    		
    		// An empty result from the dialog is taken to mean it was cancelled.
    		if (select_crit.equals("")) {
    			// Canceled. Reset branch record and criteria.
    			s_branches = s_branches_save;
    			select_crit = select_crit_save;
    			return;
    		}
    		
    		eof = false;
    		pages.clear();
    		pagescrollpane.enablePageUp(true);
    		
    		current_page = 1;
    		last_page = 1;
    		
    		getData("");
    	} else if (cmd.equals("Clear Selection")) {
    		// Clear customer selection criteria.
    		if (select_crit.equals("")) return;
    		
    		select_crit = "";
    		eof = false;
    		pages.clear();
    		pagescrollpane.enablePageUp(true);
    		pagescrollpane.enablePageDown(true);
    		
    		current_page = 1;
    		last_page = 1;
    		
    		getData("");
    	} else if (cmd.equals("Posting History")) {
    		// Runs only when a row is selected, and it uses the ID value of column 0 rather than
    		// its display value.
    		int row = datatable.getSelectedRow();
    		
    		if (row >= 0) {
    			String t_mode = getAdjustmentMode();
    			String ref_id = datatable.getIDValueAt(row, 0);
    			ARAdjustments adj = new ARAdjustments (t_mode, ref_id,
    					comp, "", "", "", "", "", "", "", true, "", "");
    			EclipseWindowController.showDialog(this, adj, true);
    		}
    	} else if (cmd.equals("Audit")) {
    		ARLedgerAudit la = new ARLedgerAudit (customerinput.getID(),
    				datatable.getDisplayValueAt(datatable.getSelectedRow(), 0),
    				comp, mode);
    		EclipseWindowController.showDialog(this, la, true);
    	} else if (cmd.equals("Display Zero Cash Entries")) {
    		// Filters a copy of allData, which itself is left as it is, so checking the box again
    		// brings back every row of the page without a new call.
    		EDynArray new_data = new EDynArray(allData);
    		if (!zero_receipts_menuitem.isSelected()) {
    			new_data = filterZeroCash(new_data);
    		}
    		datatable.setData(new_data);
    	} else if (cmd.equals("Change Currency")) {
    		InputField ip = new InputField("Currency",
    				new Validation("S:VERF.XCURR.ID", "MCU"),
    				20, false);
    		ip.setPreferredWidth(20);
    		// Display currency code dialog.
    		EDynArray res = EclipseOptionPane.showInputDialog("changeCurrency",
    				this, "Enter New Currency :     ", ip, "Change Currency");
    		
    		// Reads value 1 of attribute 1 of the dialog result; an empty code leaves xtype
    		// unchanged and does not reload.
    		String curr = res.toString(1,1,1);
    		
    		if (curr.length() > 0) {
    			// If attribute 1 of the BASE.CURRENCY control record equals the entered code,
    			// "DEFAULT" is sent instead of the code. When the record cannot be read (null),
    			// the code is sent as entered.
    			EDynArray base_curr = Tools.readControlRecord("BASE.CURRENCY");
    			
    			if (base_curr != null) {
    				if (base_curr.toString(1).equals(curr)) {
    					curr = "DEFAULT";
    				}
    			}
    			xtype = curr;
    			// Reloads from page 1 so every page is fetched again in the new currency.
    			getData("");
    		}
    	}
	}

    /**
     * A change to the same view does nothing. In mode "C" the first page is fetched again before
     * the filter is applied, so allData is then page 1. In other modes the current allData is
     * shown again unfiltered.
     */
    public void tableViewChanged(TableViewChangeEvent evt) {
    	if (evt.getNewView() == evt.getOldView()) return;
    	
		// Filter zero cash after a view change.
		// This will cause a subroutine call for the
    	// first page of data.
		if (mode.equals ("C")) {
	    	getData("");
		}
		EDynArray new_data = new EDynArray(allData);
		if (mode.equals("C") && !zero_receipts_menuitem.isSelected()) {
			new_data = filterZeroCash(new_data);
		}
		datatable.setData(new_data);
	} 
    
    /**
     * Pads s when it is shorter than spaces by adding two blanks on each of spaces - len + 1
     * passes. For example, "ab" with spaces 4 runs 3 passes and gains 6 blanks, giving length 8. A
     * string that is as long as spaces or longer comes back unchanged.
     */
    protected String cleanSpace(String s, int spaces) {
    	int len = s.length();
    	
    	String ret = "" + s;
    	
    	if (len < spaces) {
    		for (int i = len; i <= spaces; i++) {
    			ret += "  ";
    		}
    	}
    	
    	return ret;
    }
    
    
    protected abstract String getPrintSubroutineName ();
    
    /**
     * Asks for a date range and goes on only when the dialog result is "OK". It calls the print
     * subroutine with the entity ID, the start and end dates and the branches in arguments 0, 1, 2
     * and 5, then prints the body from argument 3 with the header from argument 4.
     */
    public void print() {
    	
    	se_date_pane = new SEDatePane();
    	String ret_val = EclipseWindowController.
    		showDialog(this, se_date_pane, true);
    	
    	if (!ret_val.equals("OK")) {
    		return;
    	}
    	
    	// Both arrays start empty, so if the subroutine call throws, the error is shown and logged
    	// and the print job then runs with empty data.
    	EDynArray print_data = new EDynArray("");
    	EDynArray header = new EDynArray("");
    	
		try {
			EclipseSubroutine sub = new EclipseSubroutine(getPrintSubroutineName(), 6);  
			sub.setArg(0,customerinput.getID());
			sub.setArg(1, se_date_pane.getStart());
			sub.setArg(2, se_date_pane.getEnd());
			sub.setArg(5, s_branches);
			sub.call();
			
			print_data = new EDynArray(sub.getArg(3));
			header = new EDynArray(sub.getArg(4));
		} catch(Exception ex) {
			String msg = "Error encountered while calling " + getPrintSubroutineName() + ".";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
	      	LOGGER.error(msg, ex, addlInfo);
		}
		
		EclipsePrintJob job = new EclipsePrintJob(2);
		job.print(print_data, header);
	}
    
    
    public void invoiceReprint() {
    	InvoiceReprint inv_reprint = new InvoiceReprint(customerinput.getID());
    	EclipseWindowController.createWindow(this, inv_reprint);
    }
    
    
    /**
     * Returns the pane to its empty state for a new entity. getData("") runs while cust_id is "",
     * and disableOptions relies on the menu items that getExternalMenus creates in mode "C".
     */
    public void nextItem() {
    	setIDOnly(false);
		pagescrollpane.enablePageUp(true);
		pagescrollpane.enablePageDown(true);
		customerinput.clearValue(true);
		customerinput.resetIDFieldState();
		cust_id = "";
		customerinput.requestFocus();
		current_page = 0;
		last_page = 0;
		eof = false;
		pages.clear();
		select_crit = "";
		setTitle(this.title);
		// Checked again so that the next entity starts with every row shown.
		zero_receipts_menuitem.setSelected(true);
		getData("");
		address_field.setValue("");
		address_field.setID("");
		disableOptions();
		datatable.clearTable();
		asof_field.clearValue(false);
		contacts.setEntity(new Entity(","));
		comp = "";
		statuslabel.setText("");
		page_label.setText("Page 0");
    }
    
    
    /**
     * Page down moves to the next lower page number.
     */
    public void nextPageSelected() {
    	selNext();
	}
	
    
	/**
	 * Shows the cached data page with the next lower page number.
	 */
	protected void selNext() {
		// Page 1 is the lowest page, so a current_page of 0 or 1 throws. Lower pages are only read
		// from the cache, and a miss tells the user to enter the customer or vendor again.
		if (current_page <  2) throw new IllegalArgumentException("Cannot select page 0.");
		current_page--;
		EDynArray data = pages.get(new Integer(current_page));
		
		if (data != null) {
			allData = data;
			datatable.setData(applyZeroCashFilter(data));
			setStatusBar();
			pagescrollpane.enablePageUp(true);
			// Page down stays on while there is a lower page left. For example, moving from 3 to 2
			// keeps it on, and moving from 2 to 1 turns it off.
			pagescrollpane.enablePageDown(current_page > 1);
			// "FORWARD" matches neither case in selectTableCell, so row 0 is selected.
			selectTableCell("FORWARD");
		} else {
			String type = mode.equals("C") ? "customer." : "vendor.";
			String msg = "Error retrieving data. Please re-enter " + type;
			EclipseOptionPane.
				showErrorMessage("ErrorReceivingData", this,
									msg
				);
		}
	}
	
	
	public void previousPageSelected() {
		selPrev();
	}
	
	
	/**
	 * Shows the data page with the next higher page number,
	 * fetching it if it is not cached yet.
	 */
	protected void selPrev() {
		// current_page is raised before the lookup, so on a miss getData caches the fetched rows
		// under the new number.
		EDynArray data = pages.get(new Integer(++current_page));
		
		if (data != null) {
			allData = data;
			datatable.setData(applyZeroCashFilter(data));
			setStatusBar();
			pagescrollpane.enablePageDown(true);
			
			if (eof) {
				// Once eof is known, page up is on only below the last page. For example, with
				// last_page 3, it is on at page 2 and off at page 3.
				pagescrollpane.enablePageUp(current_page < last_page);
			}
			
			selectTableCell("BACKWARD");
		} else {
			direction = "BACKWARD";
			// When a page has to be fetched, last_page follows the highest page fetched so far.
			last_page = current_page;
			pagescrollpane.enablePageDown(true);
			getData(direction);
		}
	}
	
	
	/**
	 * For example, this shows "Page 2 of 3" once eof is reached and "Page 2" before that.
	 */
	protected void setStatusBar() {
		if (eof) {
			page_label.setText("Page " + current_page + " of " + last_page);
		} else {
			page_label.setText("Page " + current_page);
		}
	}
	
	public void gotoPageSelected() {
	}
	
	
	public void inputValueChanged (InputChangeEvent ev)
	{	
		Object src = ev.getSource();

		if(src.equals(customerinput)) {
			// Only a non-empty new ID triggers a load, so clearing the field leaves the old data
			// in the table.
			if(ev.getNewID().length() > 0){		
				setIDOnly (false);
				pagescrollpane.enablePageUp(true);
				pagescrollpane.enablePageDown(true);
				cust_id = customerinput.getID ();
				current_page = 1;
				last_page = 1;
				eof = false;
				pages.clear();
				select_crit = "";
				getData("");
			} 
		} else if (src.equals(asof_field)) {
			getAsOfDate();
		}
	}
    
    
	/**
	 * Pages through the data until the as of date
	 * is in view and selects the row closest to it.
	 */
    protected void getAsOfDate () {
    	// An empty table returns at once, because getAsOfDateInTable reads row 0 and the last row.
    	if (datatable.getRowCount() == 0) return;
    	asof_date_row = getAsOfDateInTable();
    	
    	// Each pass shows the adjacent page: -1 goes to the next higher page through selPrev,
    	// fetching it if needed, and -2 goes to the next lower page through selNext. The loop ends
    	// once the date falls inside a page or paging in that direction is switched off.
    	while (asof_date_row < 0) {
			// The date is not on this page,
    		// move to the adjacent one.
			if (asof_date_row == -1) {selPrev();} else {selNext();}
			asof_date_row = getAsOfDateInTable();
		}
    	
    	datatable.selectCellAt(asof_date_row, 0);
    }
	
	
	/**
	 * Looks for the as-of date in column 1, which must be in ascending order (sortData ensures
	 * this). It returns a row index, -1 when the date is before the first row and page up is on,
	 * or -2 when it is after the last row and page down is on. For example, with dates 100, 104
	 * and 110 and an as-of date of 107, the gaps to row 1 and row 2 are both 3, and a tie picks
	 * the lower row, so the result is 1.
	 */
	protected int getAsOfDateInTable () {
		// Determine number of rows in the table.
		int row_ct = datatable.getRowCount();
		// Dates are compared as the integers that Tools.uniInt makes from the stored date IDs.
		int asofdate = Tools.uniInt(asof_field.getID());
		int upper, lower_diff, upper_diff;
		
		int first_date = Tools.uniInt(datatable.getIDValueAt(0, 1));
		int last_date = Tools.uniInt(datatable.getIDValueAt(row_ct - 1, 1));
		
		// Check for 'out of bounds' dates.
		if (asofdate < first_date) {
			// Check if we have a previous page.
			if (!(pagescrollpane.isPageUpEnabled())) return 0;
			
			return -1;
			
		} else if (asofdate > last_date) {
			// Check if we have a next page.
			if (!(pagescrollpane.isPageDownEnabled())) return datatable.getRowCount() - 1;
			
			return -2;
		}
		
		int lower = first_date;
		
		if (asofdate == lower) return 0;
		
		for (int i = 1; i < row_ct; i++) {
			upper = Tools.uniInt(datatable.getIDValueAt(i, 1));
			
			if (asofdate == upper) return i;
			
			if (asofdate < upper) {
				lower_diff = asofdate - lower;
				upper_diff = upper - asofdate;
				
				return lower_diff <= upper_diff ? i - 1 : i;
			}
			
			lower = upper;
		}
		
		return row_ct - 1;
	}
	
	// Abstract subroutine call name accessors
	protected abstract String getDataSubroutineName ();
	
    /**
     * Calls the data subroutine, with an empty direction for a fresh load from page 1 or
     * "BACKWARD" for the page after the one stored in page_data. It fills the table, caches the
     * page and updates paging, the status bar and, on a fresh load, the entity header. Errors are
     * shown and logged, and the shown state is left partly updated.
     */
    protected void getData(String direction)
	{
    	can_read_table = false;
		// A fresh load empties the cache and starts at page 1, with page up on and page down off,
		// because no lower page exists.
		if (direction.equals(""))
		{	
			current_page = 1;
			last_page = 1;
			eof = false;
			pages.clear();
			pagescrollpane.enablePageUp(true);
			pagescrollpane.enablePageDown(false);
		}
		try
		{
			if (mode.equals("C")) {
				EDynArray selCrit = new EDynArray(select_crit);
				// Clear the second attribute of the selection criteria
				selCrit.set(2, "");
				select_crit = selCrit.toString();
				// Turns on Refresh; in mode "C", mItem exists only after getExternalMenus has run.
				mItem.setEnabled(true);
			}
			
			EclipseSubroutine get_data_subr = new EclipseSubroutine (getDataSubroutineName(), 11);
				
			get_data_subr.setArg(0, cust_id);
			
			// A fresh load sends empty page bounds so the subroutine starts from the beginning;
			// otherwise the bounds of the previous call mark where to continue.
			if (direction.equals(""))
				page_data = "";
			
			get_data_subr.setArg(1, page_data);
			get_data_subr.setArg(3, direction);
			get_data_subr.setArg(5, select_crit);
			get_data_subr.setArg(7, auths);
			get_data_subr.setArg(10, xtype);
			// Reads back the rows (2), the entity record (4), the eof flag (6), the branches (8)
			// and a view authorization message (9).
			get_data_subr.call();
			
			// Enforce view auth
			String viewAuthorizationMsg = get_data_subr.getArg(9);
			// A message means the entity may not be viewed: it is shown, focus goes back to the
			// entity field, and the table, the cache and can_read_table are left as they were.
			if (!viewAuthorizationMsg.equals("")) {
				EclipseOptionPane.showErrorMessage("",this,viewAuthorizationMsg);
				customerinput.requestFocus();
				return;
			}
			
			// remove the trailing field marks; the first and last
			// rows are used as 'end' values for the next call
			String data_out = Tools.trim(get_data_subr.getArg(2), '\u00fe');
			
			cuss_data = get_data_subr.getArg(4);
			
			// once you reach the last set, extracting will stop
			eof = Tools.uniBoolean(get_data_subr.getArg(6));
			
			// remember to set the branches per selection.
			s_branches = new EDynArray(get_data_subr.getArg(8));
			
			EDynArray led_data = new EDynArray(data_out);
			// Keeps the first and last rows as bounds for the next call, then drops the last row
			// from display. For example, rows A, B and C give page_data "A" + mark + "C", and the
			// table shows A and B.
			page_data = led_data.toString(1) +
				"\u00fe" +
				led_data.toString(led_data.dcount());
			led_data.delete(Tools.dcount(led_data, '\u00fe'));
			
			// sort by post date, then by reference id.
			allData = sortData(led_data);
			
			// The filter works on a copy, so allData stays complete for the cache and for toggling
			// the filter later.
			EDynArray filterData = new EDynArray(allData);
			
			if (mode.equals("C") && !zero_receipts_menuitem.isSelected()) {
				filterData = filterZeroCash(filterData);
			}
			
			datatable.setData(filterData);
			// Pages are cached unfiltered, and the current zero-cash setting is applied when a
			// cached page is shown again.
			pages.put(new Integer(current_page), allData);
			
			// With eof there is no higher page to fetch, so page up is turned off.
			if (eof) {
				pagescrollpane.enablePageUp(false);
			}
			
			// Page 1 has no lower page, so page down is turned off.
			if (current_page == 1)
			{
				pagescrollpane.enablePageDown(false);
			}
			
			can_read_table = true;
		
			asof_field.setEditable(true);
			
			setStatusBar();
		    
			// The header is filled only on a fresh load of a chosen entity, not when paging.
			if (direction.equals("") && cust_id != "")
			{	
				asof_field.clearValue(false);
				
				EDynArray cusstemp 		= new EDynArray(cuss_data);
				
				contacts.setEntity(new Entity(cust_id, cuss_data));
				
				comp 			= cusstemp.get(9,1).toString();
				String a1 		= cusstemp.get(2,1).toString();
				String a2 		= cusstemp.get(2,2).toString();
				String s 		= cusstemp.get(3).toString() + ", " +
									cusstemp.get(4).toString() + "  " + 
									cusstemp.get(5).toString();
				
				setTitle(this.title + "  -  " + comp);
				customerinput.setDisplayString(comp);
				customerinput.setID(cust_id);
				
				// An empty second address line is left out, so the address is three lines instead
				// of four.
				if (a2.length() < 1) {
					address_field.setID(comp + "\n" + a1 + "\n" + s);
				} else {
					address_field.setID(comp + "\n" + a1 + "\n" + a2 + "\n" + s);
				}
				
				statuslabel.setText(entity + cust_id);
			}
			
			selectTableCell(direction);
		}
		catch(Exception ex)
		{	
			String msg = "Error encountered while calling " + getDataSubroutineName();
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
	      	LOGGER.error(msg, ex, addlInfo);
		}
	} //end of getData()
    
    
    /**
     * Returns only the rows whose reference id starts with "S"
     * or whose value 9 is greater than zero.
     */
    private EDynArray filterZeroCash (EDynArray old_data) {
    	// Keeps rows whose value 1 starts with "S" and rows whose value 9 is above zero. For
    	// example, "S10" with 0 is kept, while "P20" with 0 and "P30" with -5 are dropped.
    	EDynArray new_data = new EDynArray();
    	for (int i = 1; i <= old_data.dcount(); i++) {
    		if (old_data.get(i,1).toString().startsWith("S") ||
    				old_data.get(i, 9).toDouble() > 0.0) {
    			
    			new_data.append(old_data.get(i));
    		}
    	}
    	 
    	return new_data;
    }
    
    
    /**
     * Applies the same rule as getData and always returns a copy, so the cached page it is given
     * is never changed.
     */
    private EDynArray applyZeroCashFilter (EDynArray data) {
    	EDynArray new_data = new EDynArray(data);
    	if (mode.equals("C") && !zero_receipts_menuitem.isSelected()) {
    		new_data = filterZeroCash(new_data);
    	}
    	return new_data;
    }
    
    
    /**
     * Selects the default row of the table after new data is shown.
     * For 'backward' navigation it selects the last row; for a fresh
     * load it scrolls to the end and selects the first row of the last
     * visible block.
     * @param direction the navigation direction
     */
    private void selectTableCell(String direction) {
    	// Any direction other than "" or "BACKWARD", such as "FORWARD", selects row 0.
    	int sel_row = 0;
    	int row_ct = datatable.getRowCount();
    	
    	// Take care of no data scenario.
    	if (row_ct == 0) return;
    	
    	if (direction.equals("BACKWARD")) {
    		// After paging up, the last row is selected; row_ct is at least 1 here.
    		sel_row = row_ct > 0 ? row_ct - 1 : 0;
    	} else if (direction.equals("")) { // e.g. revert, refresh etc.
    		sel_row = 0;
    		
    		int vis_ct = datatable.getVisibleRowCount();
    		if (vis_ct < row_ct) {
    			// Selecting the last row first scrolls the table to the end; the row one block up
    			// is then selected. For example, with 30 rows and 14 visible, row 29 is selected
    			// first and then row 16.
    			datatable.selectCellAt(row_ct - 1, 0);
    			sel_row = row_ct - vis_ct;
    		}
    	}
    	
    	datatable.selectCellAt(sel_row, 0);
    }
	
	
	/**
	 * initContent calls this factory once to build the contact panel; a subclass can override it.
	 */
	protected CompanyPhoneTable createContactInfo (){
		CompanyPhoneTable cpt = new CompanyPhoneTable ("Name", "Phone #", true);
		cpt.setTableSize(new Dimension (50, 50));
		return cpt;
	}
	
	/**
	 * Called from initContent after viewManager is built and before the table and its row menu
	 * items are created. mode is read earlier in initContent, so it must already be set.
	 */
	public abstract void initSpecs();
    
	public void initContent() {
		JPanel customerpanel = new JPanel(new GridBagLayout());
		JPanel infopanel = new JPanel(new BorderLayout());
		JPanel tablepanel = new JPanel(new BorderLayout());
		
		customervalidation = new CustomerValidation();
		customerinput = new InputField ("Entity", customervalidation, 30, false);
		customerinput.setPreferredWidth(30);
		customerinput.addInputChangeListener(this);
		customerinput.setAsInitialIDField(true);
		
		customerlabel = Tools.createLabel("blank", 'b', customerinput);
		
		asof_field = new DateInput("AsOfDate");
		asof_field.addInputChangeListener(this);
		asof_field.setPreferredWidth(12);
		asof_field.setEditable(false);
		
		JLabel asof_label = new JLabel("As of Date  ");
		asof_label.setDisplayedMnemonic('A');
		asof_label.setLabelFor(asof_field);
		
		InputPanel cuspanel = new InputPanel();
		cuspanel.add(customerlabel, customerinput);
		
		InputPanel asofpanel = new InputPanel();
		asofpanel.add(asof_label, asof_field);
		
		customerpanel = new JPanel(new BorderLayout());
		customerpanel.add(cuspanel, BorderLayout.WEST);
		customerpanel.add(asofpanel, BorderLayout.EAST);
		customerpanel.setBorder(BorderFactory.createTitledBorder (""));
		
		address_field = new TextAreaInput("Address", 3, 35);
		address_field.setEditable(false);
		address_field.setHighlightEnabled(false);
		
		JPanel addresspanel = new JPanel(new BorderLayout());
		addresspanel.setBorder(BorderFactory.createTitledBorder ("Address"));
		addresspanel.add(address_field, BorderLayout.CENTER);
		
		contacts = createContactInfo();
		infopanel.add(contacts, BorderLayout.CENTER);
		infopanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder("Contact Information"),
				BorderFactory.createEmptyBorder(0, 5, 5, 5))
		);
		
		JPanel toppanel = new JPanel(new BorderLayout());
		toppanel.add(customerpanel, BorderLayout.NORTH);
		toppanel.add(addresspanel, BorderLayout.WEST);
		toppanel.add(infopanel, BorderLayout.CENTER);
	
		// Set up data columns and their widths
		// Define and set up column headers
		
		if (mode.equals("C"))
			datatablecolumn = new EclipseTableColumn[7];
		else
			datatablecolumn = new EclipseTableColumn[8];
		
		datatablecolumn[0] = TableColumnFactory.createReadOnlyColumn("Reference ID", false, 15);
		datatablecolumn[1] = TableColumnFactory.createDateColumn("Post Date", false, 10, true);
		datatablecolumn[2] = TableColumnFactory.createReadOnlyColumn("Branch", false, 5);
		datatablecolumn[3] = TableColumnFactory.createReadOnlyColumn("Information", false, 20);
		datatablecolumn[4] = TableColumnFactory.createNumberColumn("Debit", 2, 0, false, 10);
		datatablecolumn[5] = TableColumnFactory.createNumberColumn("Credit", 2, 0, false, 10);
		datatablecolumn[6] = TableColumnFactory.createNumberColumn("Balance", 2, 0, false, 12);

		if (mode.equals("V"))
			datatablecolumn[7] = TableColumnFactory.createReadOnlyColumn("P/O Number", true, 14);
		
		// Each view lists column indexes into datatablecolumn; the PO Reference view puts column 7
		// between Branch and Information.
		TableView[] views;
		if (mode.equals("C")) {
			views = new TableView[1];
			views[0] = new TableView("Default", new int[] { 0, 1, 2, 3, 4, 5, 6 });
		} else {
			views = new TableView[2];
			views[0] = new TableView("Default", new int[] { 0, 1, 2, 3, 4, 5, 6 });		
			views[1] = new TableView("PO Reference",new int[] { 0, 1, 2, 7, 3, 4, 5, 6 });
		}
	    
		viewManager = new DefaultViewManager(datatablecolumn, views, this);
		viewManager.addTableViewChangeListener(this);
		
		// Subclass specific setup.
		initSpecs();
		
		String view_menu_text = mode.equals("C") ? "View Order" : "View Invoices";
		String edit_menu_text = mode.equals("C") ? "Edit Order" : "Edit Invoices";
		
		EMenuItem item0 = new EMenuItem(view_menu_text);
		item0.addActionListener(this);
		item0.setParentPane(this);
		
		EMenuItem item1 = new EMenuItem(edit_menu_text);
		item1.addActionListener(this);
		item1.setParentPane(this);

		EMenuItem item2 = new EMenuItem("Posting History");
		item2.addActionListener(this);
		item2.setParentPane(this);
		
		EMenuItem item3 = new EMenuItem("Audit");
		item3.addActionListener(this);
		item3.setParentPane(this);
		
		// Set column menu items
		datatablecolumn[0].setBodyMenuItems(new EMenuItem[]{item0, item1, item2, item3});
		
		datatable = new EclipseTable(viewManager, false, true);
		viewManager.setView(default_view, false);
		line_label = datatable.getLineInfoComponent();
		pagescrollpane = datatable.getPageableScrollContainer();
		pagescrollpane.addPageScrollListener(this);
		page_label = new JLabel ("Page 0");
		tablepanel.add(pagescrollpane, BorderLayout.CENTER);
		
		// getAsOfDate, selectTableCell and the page keys all move by this visible row count.
		datatable.setVisibleRowCount(14);
		
		// At row 0 with page up on, Page Up moves to the next higher page; otherwise it moves up
		// one visible block and snaps to row 0 when the result would fall within the first block.
		// For example, with 14 visible rows, row 20 goes to 0 and row 30 goes to 16.
		datatable.getActionMap().put("page_up_key", new EAction (this) {
				public void runAction (ActionEvent e) {
					int vis_row_count = datatable.getVisibleRowCount();
					
					if (datatable.getSelectedRow() == 0 &&
						pagescrollpane.isPageUpEnabled()) {
						previousPageSelected();
					} else if (datatable.getSelectedRow() > 0) {
						int sel_row = datatable.getSelectedRow() - vis_row_count;
						if (sel_row < vis_row_count) sel_row = 0;
						
						int col = datatable.getSelectedColumn();
						if (col < 0) col = 0;
						datatable.selectCellAt(sel_row, col);
					}
				}
			});
		
		datatable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0), "page_up_key");
		
		// At the last row with page down on, Page Down moves to the next lower page; otherwise it
		// moves down one visible block, clamped to the last row. For example, with 30 rows and 14
		// visible, row 5 goes to 19 and row 20 goes to 29.
		datatable.getActionMap().put("page_down_key", new EAction (this) {
			public void runAction (ActionEvent e) {
				int row_count = datatable.getRowCount();
				int vis_row_count = datatable.getVisibleRowCount();
				
				if (datatable.getSelectedRow() == row_count - 1 &&
					pagescrollpane.isPageDownEnabled()) {
					
					nextPageSelected();
					
				} else if (datatable.getSelectedRow() < row_count - 1) {
					int sel_row = datatable.getSelectedRow() + vis_row_count;
					if (sel_row >= row_count) sel_row = row_count - 1;
					int col = datatable.getSelectedColumn();
					if (col < 0) col = 0;
					datatable.selectCellAt(sel_row, col);
				}
			}
		});
		
		datatable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0), "page_down_key");
		
		datatable.addPopupItem(view_menu_text, this, true);
		datatable.addPopupItem(edit_menu_text, this);
		
		datatable.setHelpID("arDataTable");
		
		// Sets the table as the component that comes after the as-of field.
		this.setComponentAfter(asof_field, datatable);
		
		EclipseStatusBar esb = new EclipseStatusBar ();
    	if (cust_id != null) {
    		statuslabel = new JLabel("");
    	} else {
    		statuslabel = new JLabel("");
    	}
    	// Add to status bar
		esb.add("", statuslabel, 15, 0.00);
		// Add blank spacer
		esb.add("", new JLabel(), 20, 1.00);
		// Line number
		esb.add("Line ", line_label, 9, 0.2);
		esb.add(page_label, 9, 0.2);
		
		setLayout(new BorderLayout());
		add(toppanel, BorderLayout.NORTH);
		add(tablepanel, BorderLayout.CENTER);
		add(esb, BorderLayout.SOUTH);
		
		customerinput.requestFocus ();
	}

	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Builds the File, Selection, Inquiry and Options menus and stores their items in fields that
	 * disableOptions and getData use later. A new array is built on every call.
	 */
	public Component[] getExternalMenus() {
		menu = new EMenu[4];
		
		menu[0] = new EMenu("File",'F',this,this);
		print = menu[0].addItem("Print",'P',0,false, true);
		
		if (mode.equals("C"))
		{	
			boolean print_ok = Authorization.checkKey("SOE.PRINT.INVOICE");
			boolean reprint_ok = Authorization.checkKey("SOE.REPRINT.INVOICE");
			
			// Reprint is enabled with either the print or the reprint key. It is disabled outright
			// when neither key is held.
			reprint = menu[0].addItem("Reprint Invoices",'R',0,false, print_ok || reprint_ok);
			
			if (!print_ok && !reprint_ok)
			{
				reprint.setEnabled(false);
			}

			menu[0].addItem("Next Item",'N',KeyEvent.VK_PERIOD,this,false, false).setVerifyInputWhenFocusTarget(false);
			
			// The third argument of getKeyStroke is true, so Refresh fires when F5 is released.
			mItem = new EMenuItem ("Refresh",'r');
			mItem.setAccelerator (KeyStroke.getKeyStroke (KeyEvent.VK_F5, 0, true));
			mItem.addActionListener (this);
			menu[0].add(mItem);
			
			// Refresh stays off until getData has run in mode "C".
			mItem.setEnabled(false);
		}
			
		menu[0].addSeparator();
		menu[0].addExitItem();
			
		menu[1] = new EMenu("Selection",'S',this,this);
		select_criteria = menu[1].addItem("Select Criteria",'e',0,false, true);
		clear_sel = menu[1].addItem("Clear Selection",'C',0,false, true);
	
		menu[2] = new EMenu("Inquiry",'Q',this,this);
		post_hist = menu[2].addItem("Posting History",'H',0,false, true);
		audit = menu[2].addItem("Audit",'A',0,false, true);
		menu[2].addSeparator();
		
		String view_item = "View Invoices";
		if (mode.equals("C"))
			view_item =  "View Order";
		
		view_order = menu[2].addItem(view_item,'V',0,false, true);
		
		String edit_item = "Edit Invoices";
		if (mode.equals("C"))
			edit_item = "Edit Order";
		
		edit_order = menu[2].addItem(edit_item,'E',0,false, true);

		menu[3] = new EMenu ("Options", 'p', this, this);
		
		change_curr = menu[3].addItem("Change Currency",'R',0,false, true);
		
		// The table view menu and the zero-cash checkbox are created only in mode "C"; getData and
		// tableViewChanged read the checkbox only when mode is "C".
		if (mode.equals("C"))
		{	
			menu[3].addSeparator();

			view_menu = viewManager.getViewMenu("Table Views");
			view_menu.setMnemonic('T');
			menu[3].add(view_menu);
			addIDOnlyComponent(view_menu);
			
			menu[3].addSeparator();
			zero_receipts_menuitem = new ECheckBoxMenuItem("Display Zero Cash Entries");
			zero_receipts_menuitem.setParentPane(this);
			// Starts checked, so no rows are filtered until the user unchecks it.
			zero_receipts_menuitem.setSelected(true);
			zero_receipts_menuitem.addActionListener(this);
			zero_receipts_menuitem.setMnemonic('Z');
			// Ctrl+Z toggles the checkbox; the last argument is false, so it fires when the key is
			// pressed.
			zero_receipts_menuitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, ActionEvent.CTRL_MASK, false));
			
			addIDOnlyComponent(zero_receipts_menuitem);
			
			menu[3].add(zero_receipts_menuitem);
		}
		
		return menu;
	}

	
	/*
	 * Called by nextItem(); disables the options
	 * until an entity is selected.
	 */
	protected void disableOptions()
	{	
		// mItem, reprint, zero_receipts_menuitem and view_menu are assigned in this class only by
		// getExternalMenus in mode "C", so this method relies on that having run or on a subclass
		// assigning them.
		asof_field.setEditable(false);
		mItem.setEnabled(false);
		print.setEnabled(false);
		reprint.setEnabled(false);
		select_criteria.setEnabled(false);
		clear_sel.setEnabled(false);
		post_hist.setEnabled(false);
		audit.setEnabled(false);
		view_order.setEnabled(false);
		edit_order.setEnabled(false);
		change_curr.setEnabled(false);
		zero_receipts_menuitem.setEnabled(false);
		
		view_menu.setEnabled(false);
	}
	
	
	/**
	 * Sort the passed data by post date, then by reference id.
	 * @param data The Array that contains the unsorted data.
	 * @return The Array that contains the sorted data.
	 */
	protected EDynArray sortData (EDynArray data) {
		// New Comparator for this purpose.
		Comparator com1 =  new Comparator () {
			// Orders rows by the post date in value 2 as an integer, then by the reference ID text
			// in value 1. For example, two rows with the same date and IDs "S12" and "S9" sort
			// "S12" first, because the IDs are compared as text.
			public int compare (Object o1, Object o2) {
				EDynArray d1 = new EDynArray(o1.toString());
				EDynArray d2 = new EDynArray(o2.toString());
				int i1 = Tools.uniInt(d1.get(1,2,1));
				int i2 = Tools.uniInt(d2.get(1,2,1));
				
				if (i1 > i2) {
					return 1;
				} else if (i1 == i2) {
					String id1 = d1.toString(1,1,1);
					String id2 = d2.toString(1,1,1);
					return id1.compareTo(id2);
				} else return -1;
			}
		};
		
		// Populate an array with the data rows.
		EDynArray[] temp = new EDynArray[data.dcount()];
		
		// Rows in the array are numbered from 1, while the Java array starts at 0.
		for(int i = 0; i < data.dcount(); i++) {
			temp[i] = data.get(i+1);
		}
		
		// Sort the data rows
		Arrays.sort(temp, com1);
		
		EDynArray ret = new EDynArray();
		
		// Rebuild the array from the sorted rows.
		for(int j = 0; j < temp.length; j++) {
			// Fills the result from position 1 in sorted order; an empty input gives an empty
			// array.
			ret.set(j+1, temp[j]);
		}
		
		return ret;
	}
}
