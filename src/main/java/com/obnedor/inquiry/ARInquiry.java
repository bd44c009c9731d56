/*
 * Shows accounts-receivable data for one customer. After an authorization check, the user picks a
 * customer. The host subroutine JAVA.ARINQ.GET.DATA then returns header totals, credit details,
 * the customer record, reminders and the first page of ledger items, which are spread over the
 * summary, credit and recent-info panels and a paged table. Later pages, sorts and filter changes
 * go back to the host through JAVA.ARINQ.GET.TABLE.DATA, passing the StatefulData keys and page
 * count that getData stored, and the results are cached by page number. Menu commands in
 * actionPerformed open related windows or dialogs for the loaded customer, or change bill-to,
 * currency, month-view or order-view settings and reload. Invoice status and note edits in the
 * table are written back through further subroutines, and the inner ARHistory pane shows a
 * month-by-month aging table that follows the customer, as-of date and month view.
 */
package com.obnedor.inquiry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.SessionId;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.ToolsLocale;
import com.obnedor.UserInformation;
import com.obnedor.abc.ABCSalesInquiry;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.files.Entity;
import com.obnedor.files.Initials;
import com.obnedor.files.ReminderMessage;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.TextAreaDialog;
import com.obnedor.inputs.Validation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.EntityLog;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.queues.ARCollectionQueueLog;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseCellRenderer;
import com.obnedor.table.EclipseDisplayRenderer;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.EclipseTableHeader;
import com.obnedor.table.ImageBooleanCellRenderer;
import com.obnedor.table.LedgerAgeComparator;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortChangeEvent;
import com.obnedor.table.TableSortChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Implements every listener interface itself, so menu commands, the customer and as-of fields,
 * table selection, keys, sort changes and cell edits all come back to this one pane.
 */
public class ARInquiry
extends AbstractAccountInquiry
implements ActionListener,
InputChangeListener,
ListSelectionListener,
KeyListener,
TableSortChangeListener,
TableInputChangeListener
{
/**
 * Chains through the one-argument constructor down to the three-argument one, with view-only and
 * bill-to-only both false, so no customer is preset.
 */
public
	ARInquiry()
	{
		this(null);
	}

public
	ARInquiry(String cust_id, boolean view_only)
	{
		this(cust_id, view_only, false);
	}

public
	ARInquiry(String cust_id, boolean view_only, boolean only_bt)
	{
		super("A/R Inquiry");

		// The customer is only remembered here; frameOpened loads it once the window is shown.
		initial_cn = cust_id;
		bt_only = only_bt;

		// "DEFAULT" is the currency type sent to the host until Change Currency replaces it.
		xtype = "DEFAULT";

		// Status editing is granted for any level of AR.INQ.STATUS.EDIT other than -1; the flag
		// decides whether the status column is editable and how the note lookup is asked.
		if (Authorization.getLevel("AR.INQ.STATUS.EDIT") != -1)
			canEditStatus = true;
	}

/** Constructor
 */
public
	ARInquiry(String cust_id)
	{
		this(cust_id, false);
	}

/**
 * {@inheritDoc}
 */
@Override
public
	boolean isPaginated()
	{
		// Reports the ledger table as paginated.
		return true;
	}

/** Detect keystrokes and see if we need to display more records
 */
public void
	keyPressed( KeyEvent e )
	{
		// Keyboard paging only applies once getData has loaded more than one page.
		if ((statefulData == null) || (statefulData.PAGE_COUNT <= 1))
			return;

		int row = table.getSelectedRow();
		int code = e.getKeyCode();

		// Moving up off the first row loads the previous page, and moving down off the last row
		// loads the next. For example, with 3 pages and page 2 shown, Up on row 0 calls
		// previousPageSelected, which runs displayPage(1, true).
		if (((code == KeyEvent.VK_PAGE_UP)
		|| (code == KeyEvent.VK_KP_UP)
		|| (code == KeyEvent.VK_UP))
		&& (row == 0))
		{
			if (currentPage > 1)
				previousPageSelected();
		}
		else if (((code == KeyEvent.VK_PAGE_DOWN)
		|| (code == KeyEvent.VK_DOWN)
		|| (code == KeyEvent.VK_KP_DOWN))
		&& (row == (table.getRowCount() - 1)))
		{
			if (currentPage < statefulData.PAGE_COUNT)
				nextPageSelected();
		}
	}

/**
 * Only keyPressed is used for paging; the other two key callbacks do nothing.
 */
public void
	keyReleased( KeyEvent e )
	{}

public void
	keyTyped( KeyEvent e )
	{}

/**
 */
@Override
public void
	initContent()
	{
		super.initContent();

		// With the as-of date field hooked up, changing the date reloads the customer through
		// inputValueChanged.
		asof_field.addInputChangeListener(this);

		setImageIndexingAllowed(true);

		// Value 1 of the DFLT.CUST.ACT.AR control record becomes default_src, the source passed to
		// the Activity Log and Enter A/R Note windows; a missing record leaves it "".
		EDynArray dflt_cust_src = Tools.readControlRecord("DFLT.CUST.ACT.AR");

		if (dflt_cust_src != null)
			default_src = dflt_cust_src.toString(1);

		// The table gets this key listener so keyPressed can turn arrow and page keys at the table
		// edges into page changes.
		table.addKeyListener(this);
	}

/**
 */
@Override
public void
	frameOpened(EclipseFrameEvent e)
	{
		super.frameOpened(e);
		
		// A remote customer set for the user takes precedence over the constructor's customer and
		// locks the customer field, so no other account can be entered.
		String remoteCustomerID = UserInformation.getField(Initials.REMOTE_CUSTOMER).toString();
		if (remoteCustomerID != null && !remoteCustomerID.equals("")){
			initial_cn = remoteCustomerID;
			cus_input.setEditable(false);
		}
		
		if (initial_cn != null)
		{
			// Word 9 of the ENTITY record is the text shown beside the ID, matching the field's
			// conversion. A missing record means the ID is rejected and nothing is loaded.
			EDynArray customer_index = Tools.readRecord("ENTITY", initial_cn, 9);

			if (customer_index != null)
			{
				cus_input.setValue(initial_cn, customer_index.toString());
				getCustomerData();
			}
			else
			{
				EclipseOptionPane.showErrorMessage("invalid_cusid", this, "Invalid Customer ID");
				cus_input.requestFocus();
			}
		}
			
		cus_input.requestFocus();

		int frame_size = this.getWidth();
		int size = frame_size - 350; /* location of the divider */
		// The divider sits at five eighths of the frame width using integer division: for example,
		// 1000 pixels gives 1000 / 8 = 125, times 5 = 625.
		size = (frame_size / 8) * 5;

		this.splitPane.setDividerLocation(size);
	}

/** Checks the user's A/R authorization.
 */
@Override
public boolean
  	shouldShowPane(ContentPane parent)
	{
		// check authorization

		boolean ok = Authorization.checkKey("AR.ALLOWED");

    // Will be EDyn(1, 1, TRUE|FALSE) when using territory auth
    // Will be EDyn(1, 2) when using territory auth
    // Will be EDyn(2, 1, TRUE|FALSE) when using branch auth
    // Will be EDyn(2, 2) when using branch auth

		int view_level = 0;

		// partial_auth is rebuilt on each call and stays empty for users with full AR.ALLOWED. It
		// is later sent to the host in getData and handed to the history and job windows.
		partial_auth = new EDynArray("");

		// Without full access, home-territory authorization is tried first, then home-branch; with
		// neither, the pane reports the error and refuses to open.
		if (! ok)
		{
			if (! Authorization.checkKey("AR.ALLOWED.HOMETR"))
			{
				if (! Authorization.checkKey("AR.ALLOWED.HOMEBR"))
				{
					EclipseOptionPane.showAuthorizationError(parent);
					return false;
				}
				else
				{
					view_level = Authorization.getLevel("AR.ALLOWED.HOMEBR");

					// A zero level is raised to 1, so partial access carries a view level of at
					// least 1.
					if (view_level == 0)
						view_level = 1;

					partial_auth.set(2, 1, true);
					partial_auth.set(2, 2, view_level);
				}
			}
			else
			{
				view_level = Authorization.getLevel("AR.ALLOWED.HOMETR");

				// Same promotion of a zero level to 1 for territory access.
				if (view_level == 0)
					view_level = 1;

				partial_auth.set(1, 1, true);
				partial_auth.set(1, 2, view_level);
			}
		}

    // Branch access:
    // 0 - Not applicable
    // 1 - Limited branches
    // 2 - All branches
		branch_access = 0;
	  // Either partial flag set above means limited branch access; the stored flags are compared
	  // against "1".
	  if (!ok && (partial_auth.get(1,1).equals("1") || partial_auth.get(2,1).equals("1")))
		  branch_access = 1; // Has Partial Auth only
		  
		// AR.INQUIRY.SUM then overrides that result: a non-empty detail gives 1 and an empty one
		// gives 2. For example, a home-branch user who holds AR.INQUIRY.SUM with no detail ends
		// with branch_access 2.
		if (Authorization.checkKey("AR.INQUIRY.SUM"))
		{
      if (! Authorization.getDetail("AR.INQUIRY.SUM", parent).equals("")) 
				branch_access = 1; //Has one or more sum index defined, so Partial branch access
			else 
				branch_access = 2;
    }

		return true;
	}

/** 
 * displayIDOnStatusBar
 */
 public void
	displayIDOnStatusBar(String id)
  	{
		// Status bar text for the loaded customer ID, set by getData after each load.
		ID_label.setText("Customer : " + id);
  	}

/** 
 * displayBranchAccessOnStatusBar
 */
 public void
 	displayBranchAccessOnStatusBar()
  	{
		// branch_access indexes this array directly, so it must stay 0, 1 or 2; limited access is
		// drawn in red.
		String[] strBranchAccess = { "", "Limited Branches", "All Branches" };

		Color fgcBranchAccess = this.getForeground();
		if (branch_access == 1)
		  fgcBranchAccess = Color.RED;
		   
		branch_label.setForeground(fgcBranchAccess);
	
		branch_label.setText(strBranchAccess[branch_access]);
  	}

/** 
 * displayFilteredStateOnStatusBar
 */
 public void
	displayFilteredStateOnStatusBar(Boolean hasCriteria)
  	{
 	Color fgcFilteredState = this.getForeground();
 	fgcFilteredState = Color.RED;
 	filtered_label.setForeground(fgcFilteredState);
		// Callers pass selectCriteria.isBlank(), so true means no filter and clears the text,
		// while false shows the filtered notice in red.
		if (hasCriteria) {
			filtered_label.setText("");
		}else {
			filtered_label.setText("This is a filtered table");
		}
}

/** is this app returning its own external Menus?
 * @return true if it is returning its own, false otherwise
 */
@Override
	public boolean 
hasExternalMenus() 
	{
		return true;
	}

/** Get External Menus.
 */
@Override
	public Component[] 
getExternalMenus() 
{
		// Menus are built on the first request and reused afterwards.
		if (menus == null)
      createMenus();
        
		return menus;
	}

public void
	actionPerformed(ActionEvent e)
	{
		// check for a menu selection

		String cmd = e.getActionCommand();

		// The month-view commands form one if chain and the remaining commands a second one, so a
		// month-view command is also tested against the second chain, where it matches nothing.
		if (cmd.equals("6 Month View"))
		{
			// Switching the month view reuses the stored figures in month_disp_data; the customer
			// is not reloaded, though an open history window is refreshed.
			month_disp_index = 1;

			displayMonthSpecificData();
		}
		else if (cmd.equals("12 Month View"))
		{
			month_disp_index = 2;

			displayMonthSpecificData();
		}
		
		// Both order views reload from the host, because remove_future_orders is sent as argument
		// 13 of JAVA.ARINQ.GET.DATA.
		if (cmd.equals("All Open Orders View"))
		{
			remove_future_orders = false;

			getCustomerData();
		}
		else if (cmd.equals("Credit Exposure View"))
		{
			remove_future_orders = true;
			
			getCustomerData();	
		}		
		else if (cmd.equals("Bill-To Only"))
		{
			// isShipToOnly comes from the last displayHeaderInfo. A ship-to-only account cannot be
			// viewed bill-to only, so the checkbox is forced back off.
			if (isShipToOnly)
			{
				EclipseOptionPane.showErrorMessage("invalid_custType", this, "Account is ShipTo Only");

				bt_only = false;

				bt_only_menuitem.setSelected(bt_only);
			}
			else
			{
				// The checkbox state becomes the new bill-to mode and the customer is reloaded
				// with it.
				bt_only = bt_only_menuitem.isSelected();

				getCustomerData();
			}
		}
		else if (cmd.equals("Exit"))
		{
			closeWindow();
		}
		else if (cmd.equals("Change Currency"))
		{
			changeCurrency();
		}
		else if (cmd.equals("Go To Page"))
		{
			gotoPageSelected();
		}
		else if (cmd.equals("Edit Order"))
		{
			int row = table.getSelectedRow();

			if (row != -1)
			{
				String order_num = table.getIDValueAt(row, 0).toString();

				if ((order_num != null) && !order_num.equals(""))
				{
					int idex = 0;
					// A reference holding both a '-' and "S/C" after its first character is cut at
					// the dash. For example, "A100-2 S/C" is passed on as "A100".
					if (((idex = order_num.indexOf('-')) > 0) && (order_num.indexOf("S/C") > 0))
					{
						// passing in the order number - drop the SubOrderNum			
						
						order_num = order_num.substring(0, idex);
					}
					// false opens the order for editing, unlike View Order below, which passes
					// true.
					viewOrder(order_num, false);
				}
			}
		}
		else if (cmd.equals("View Order"))
		{
			int row = table.getSelectedRow();

			if (row != -1)
			{
				String order_num = table.getIDValueAt(row, 0).toString();

				if ((order_num != null) && !order_num.equals(""))
				{
					int idex = 0;
					if (((idex = order_num.indexOf('-')) > 0) && (order_num.indexOf("S/C") > 0))
					{
						// passing in the order number - drop the SubOrderNum			
						
						order_num = order_num.substring(0, idex);
					}			
					viewOrder(order_num, true);
				}
			}
		}
		else if (cmd.equals("Customer Maintenance"))
		{
			EclipseWindowController.createWindow(this, new CustomerMaint(cus_input.getID()));
		}
		else if (cmd.equals("Next Item"))
		{
			// Next Item and Refresh run only when windowCloseAllowed agrees, since both replace
			// what is currently shown.
			if (windowCloseAllowed())
        nextItem();
		}
		else if (cmd.equals("Refresh"))
		{
			if (windowCloseAllowed()) 
				getCustomerData();
		}	
		else if (cmd.equals("A/R Ledger"))
		{
			EclipseWindowController.createWindow(this, new ARLedger(cus_input.getID()));
		}
		else if (cmd.equals("A/R History"))
		{
			viewARHistory();
		}
		else if (cmd.equals("A/R Job Information"))
		{
			// job_inf_multi_mode is set by displayJobInfoMenu after each load. Both job windows
			// get the same customer, as-of date, currency type, bill-to flag and partial
			// authorization.
			if (job_inf_multi_mode)
			{
				EclipseWindowController.createWindow(this,
					new JobInformationMulti(cus_input.getID(), asof_field.getEclipseDate(), xtype, bt_only, partial_auth));
			}
			else
			{
				EclipseWindowController.createWindow(this,
					new JobInformation(cus_input.getID(), asof_field.getEclipseDate(), xtype, bt_only, partial_auth));
			}
		}
		else if (cmd.equals("Select Criteria"))
		{
			EDynArray selectedBrsSave;
			// selectedBrs starts empty each time the dialog opens; a copy is kept so it can be
			// restored when the result is blank.
			selectedBrs = new EDynArray();
			
			selectedBrsSave = new EDynArray(selectedBrs);
			
			String prevSelCriteria = selectCriteria;
			
			// The dialog starts from the current criteria and returns the new string, which
			// getData and displayPage send to the host as their last argument.
			selectCriteria = EclipseWindowController.showDialog(this, new ARInquirySelectionInput(selectCriteria, selectedBrs), true);	
			
			if (selectCriteria.equals("") || (selectCriteria.replace('\u00FD', ' ').isBlank() == true)) {
				selectedBrs = selectedBrsSave;
				getData();
				displayFilteredStateOnStatusBar(selectCriteria.isBlank() || (selectCriteria.replace('\u00FD', ' ').isBlank() == true));			
				return;			
			}
			
			// A changed non-blank filter reloads; an unchanged one keeps the rows already shown.
			if (!selectCriteria.equals(prevSelCriteria)) {
				getData();
			}
			displayFilteredStateOnStatusBar(selectCriteria.isBlank());
		}
		else if (cmd.equals("Clear Selection"))
		{		
			// Clearing when no filter is set does nothing.
			if (selectCriteria.equals("")) return;
			
			selectCriteria = "";
			getData();
			displayFilteredStateOnStatusBar(selectCriteria.isBlank());
		}
		else if (cmd.equals("Activity Log")) {
			EclipseWindowController.createWindow(this, new EntityLog("C",cus_input.getID(),default_src));
		}
		else if (cmd.equals("Enter A/R Note")){
			// A new tracking log entry for the customer, stamped with the default source from the
			// control record, opens in the call tracking window.
			TrackingLog tl = TrackingLog.createNew(cus_input.getID(), "", default_src);
			CallTrackingEntry ce = new CallTrackingEntry(tl);
			EclipseWindowController.createWindow(this, ce);
		}
		else if (cmd.equals("Reprint Invoices")){
			EclipseWindowController.createWindow(this, new InvoiceReprint(cus_input.getID()));			
		}
		else if (cmd.equals("Print Statement")) {
			ARPrintStatements printStatements = new ARPrintStatements(cus_input.getID());
			EclipseWindowController.showDialog(this, printStatements, true);			
		}
		else if (cmd.equals("Log Call")) {
			String branch = "";
			// Word 53 of the customer's ENTITY record gives the branch for the collection log; a
			// missing record leaves it blank.
			EDynArray home_branch = Tools.readRecord("ENTITY", cus_input.getID(), 53);
			if (home_branch != null)
				branch=home_branch.toString();
			EclipseWindowController.createWindow(this, new ARCollectionQueueLog(cus_input.getID(),branch));
		}
		else if (cmd.equals("Open Orders")) {
			// Open Orders and Open Bids open the same sales inquiry, with mode "1" or "3".
			EclipseWindowController.createWindow(this, new SalesInquiry(cus_input.getID(),"1"));
		}
		else if (cmd.equals("Open Bids")) {
			EclipseWindowController.createWindow(this, new SalesInquiry(cus_input.getID(),"3"));
		}
		else if (cmd.equals("Customer Sales History")) {
			// Value 1 of the user's authorized branches and the current bill-to mode are passed to
			// the sales history window.
			EclipseWindowController.createWindow(this, new CustomerSalesHistory(cus_input.getID(), UserInformation.getField(Initials.AUTH_BRANCHES).toString(1),bt_only));
		}
		else if (cmd.equals("Customer Payment Pattern")) {
			EclipseWindowController.createWindow(this, new CustomerPaymentPattern(cus_input.getID()));
		}
		else if (cmd.equals("Activity Based History")) {
			EclipseWindowController.createWindow(this, new ABCSalesInquiry(cus_input.getID()));
		}
		else if (cmd.equals("Customer Rank")) {
			CustomerRank rank = new CustomerRank(cus_input.getID());
			EclipseWindowController.showDialog(this, rank, /*modal*/ true);
		}
	 	else if (cmd.equals("A/R Summary"))
	 	{
			EclipseWindowController.createWindow(this, new InquirySummary("A/R", cus_input.getID(), asof_field.getEclipseDate()));
		}
		else if (cmd.equals("Audit Order"))
		{
			// Audit needs a selected row. The reference is passed to Tools.field with '-' as
			// delimiter and position 1, then the audit dialog opens with the customer's display
			// text and type "C".
			int i = table.getSelectedRow();

			if (i < 0)
			{
				EclipseOptionPane.showErrorMessage("no_row_selected", this, "A row must be selected!");
				return;
			}

			String oid = Tools.field(table.getIDValueAt(i, 0), Character.valueOf('-'), 1);
			ARLedgerAudit audit = new ARLedgerAudit(cus_input.getID(), oid, cus_input.getDisplayString(), "C");
			EclipseWindowController.showDialog(this, audit, true);
		}
		else if(cmd.equals("Search For Order"))
		{
			// The search runs on column 0, the reference number.
			table.doSearch(0);
		}
	}

/** 
 * Shows the detail note of the selected row and saves it when edited
 */
protected String
	editDetailNotes()
	{
		
		int row = table.getSelectedRow();
		String newNotesValue = "";
		String lineItemNote = "";
		// Starts as view-only, so a failed note lookup leaves an empty read-only note and returns
		// early without a dialog.
		boolean note_view_only = true;

		if (row >= 0)
		{
			String ledgerId = table.getIDValueAt(row, 0);
			EclipseSubroutine subr;
			try 
			{
				// Argument 0 is the ledger reference, and argument 3 is "1" when the user lacks
				// status edit rights, "0" otherwise. The host returns the note in argument 1 and
				// its own view-only flag in argument 2.
				subr = new EclipseSubroutine("CR.GET.INVOICE.NOTE", 4, sid.getSessionID());
				subr.setParentPane(this);
				subr.setArg(0, ledgerId);
				
				if (! canEditStatus)
					subr.setArg(3, "1");
				else
					subr.setArg(3, "0");
					
				subr.call();
				lineItemNote = subr.getArg(1);
				note_view_only = Tools.uniBoolean(subr.getArg(2));
			}
			catch (SessionException e)
			{
				LOGGER.error("Unable to load invoice notes", e, "CR.GET.INVOICE.NOTE");
			}
			
			// Even when the host allows editing, a user without status edit rights is kept
			// view-only.
			if (note_view_only == false)
				note_view_only = !canEditStatus;
				
			// A read-only empty note has nothing to show, so no dialog opens and "" is returned.
			if (lineItemNote.length() == 0 && note_view_only)
				return newNotesValue;
			
			TextAreaDialog notes_window = new TextAreaDialog("Detail Notes", "Cash Receipts Detail Notes for " + ledgerId, 5, 70, note_view_only);
			notes_window.setID(lineItemNote);
			String result = EclipseWindowController.showDialog(this, notes_window, true);

			// On OK the edited text is taken; on Cancel the old note is kept. Either way both note
			// columns get the value and the host is updated.
			if (note_view_only == false)
			{
				if (!result.equals("Cancel"))
				{
					newNotesValue = notes_window.getDisplayString();
				}
				else
				{
					newNotesValue = lineItemNote;
				}

				// Both the description column and the icon column carry the note text, matching
				// how displayOrderInfo fills them.
				table.setIDValueAt(newNotesValue, row, 12, false);
				table.setIDValueAt(newNotesValue, row, 13, false);

				saveNote(newNotesValue, table.getIDValueAt(row, 0));
			}

			table.requestFocus();
		}
		// Returns "" when no row is selected or the note is view-only; DetailNoteCellEditor stores
		// whatever is returned here as its value.
		return newNotesValue;
	}
  
private void
	saveNote(String note, String arId)
	{
		try
		{
			// Sends the reference in argument 0 and the note text in argument 1; a non-empty
			// argument 2 is an error text from the host, shown to the user.
			EclipseSubroutine subr = new EclipseSubroutine("CR.UPD.INVOICE.NOTE", 3, sid.getSessionID());
			subr.setParentPane(this);
			subr.setArg(0, arId);
			subr.setArg(1, note);
			subr.call();

			String err = subr.getArg(2);

			if (! err.equals(""))
			{
				EclipseOptionPane.showErrorMessage("noteErr", this, err, "Error");
			}
		}
		catch (SessionException ex)
		{
			String msg = "Unable to update invoice notes";
			// Session failures go through the error log dialog, and its returned text is logged
			// with the exception.
			String addlInfo = ErrorLogDialog.showDialog(this, msg, "ARInquiry", ex);

			LOGGER.error(msg, ex, addlInfo);
		}
	}

public void
	inputValueChanged(InputChangeEvent e)
	{
		Object src = e.getSource();

		if (src.equals(cus_input))
		{
			// A new customer resets the currency type, as-of date, bill-to mode, ship-to flag and
			// filter before loading, so these settings never carry over from the previous account.
			xtype = "DEFAULT";
			asof_field.setValue("");
			bt_only = false;
			isShipToOnly = false;
			selectCriteria = "";
			displayFilteredStateOnStatusBar(selectCriteria.isBlank());
			bt_only_menuitem.setSelected(bt_only);
			// An emptied customer field loads nothing.
			if ( ! cus_input.getID().equals(""))
			{
				getCustomerData();
				updateARHistory();
			}
		}
		else if (src.equals(asof_field))
		{
			// A new as-of date reloads the same customer and refreshes any open history window.
			getCustomerData();
			updateARHistory();
		}

		// Both page caches are emptied after every input change, once the reload has run.
		clearCache();
	}

@Override
public void
	inputValueChanged(TableInputChangeEvent ev)
	{
		int row = ev.getRow();
		int col = ev.getColumn();

		// Column 8 is Invoice Status. A change stamps column 11, Status Date, with the host's
		// current date in both its stored and displayed value, then writes the status to the host.
		if (col == 8) 
		{
			// ToolsDateTime turns the host's date into the string put into the Status Date cell.
			int today = Tools.uniInt(ToolsDateTime.getHostDate());
			String dateString = ToolsDateTime.convertEclipseDate("" + today);
			
			table.setIDValueAt(dateString, row, 11, true);
			table.setDisplayValueAt(dateString, row, 11, true);
			
			saveStatus(row);
		}
	}

private void
	viewARHistory()
	{
		// The history is anchored at the as-of date when one is entered, otherwise at the current
		// time.
		Calendar date = Calendar.getInstance();

		if (!asof_field.getDisplayString().equals(""))
		{
			date.clear();
			date.setTime(asof_field.getDate());
		}

		// A window closed by the user reports isOpen false and is rebuilt; an open one is
		// refreshed in place. For example, month_disp_index 2 asks for 12 months and 1 asks for 6.
		if (ARhistoryScr != null)
		{
			if (!ARhistoryScr.isOpen())
			{
				ARhistoryScr = new ARHistory((month_disp_index == 1 ? 6 : 12) , cus_input.getID(), xtype, bt_only?"1":"", partial_auth, date);
				EclipseWindowController.showDialog(this, ARhistoryScr, /*modal*/ false);
			}
			else
			{
				ARhistoryScr.refreshData((month_disp_index == 1 ? 6 : 12) , cus_input.getID(), xtype, bt_only? "1" : "", partial_auth, date);
				ARhistoryScr.repaint();
			}
		}
		else
		{
			ARhistoryScr = new ARHistory((month_disp_index == 1 ? 6 : 12) , cus_input.getID(), xtype, bt_only?"1":"", partial_auth, date);
			EclipseWindowController.showDialog(this, ARhistoryScr, /*modal*/ false);
		}
	}

private void
	updateARHistory()
	{
		// Called after reloads and month switches; it never opens a history window that is not
		// already open.
		if (ARhistoryScr != null && ARhistoryScr.isOpen())
		{
			viewARHistory();
		}
	}

private void
	clearCache()
	{
		// Both caches are keyed by page number and are cleared together, since displayPage needs
		// both entries for a page before it can skip the host call.
		orderInfoCache.clear();
		imageDataCache.clear();
	}

public void
	valueChanged(ListSelectionEvent e)
	{
		int row = table.getSelectedRow();

		// Guards against a selection event arriving while the table has no data.
		if ((row >= 0) 
		&& (table.getRowCount() >= row) 
		&& (table.getColumnCount() >= 0)
		&& (table.getData() != null)
		)
		{
			// The selected row's reference, prefixed "REF~", and its branch become the active IDs,
			// and the row's img_data entry decides whether images are flagged as available.
			setActiveID("ORDER_ID", "REF~" + table.getIDValueAt(row, 0));
			setActiveID("STOCK_BR_ID", table.getIDValueAt(row, 1));
			setHasImages(Tools.uniBoolean(table.getAdditionalData("img_data", row)));
		}
	}

/** 
 * This function handle the UI Invoice Status update.
 */
protected void
	saveStatus(int row)
	{
		try
		{
			// Reads the new status from column 8; the order number loses its suffix the same way
			// as in the View and Edit Order commands.
			String status = table.getIDValueAt(row, 8);
			String order_num = table.getIDValueAt(row, 0).toString();
			if ((order_num != null) && !order_num.equals(""))
			{
				int idex = 0;
				if (((idex = order_num.indexOf('-')) > 0) && (order_num.indexOf("S/C") > 0))
				{
					// passing in the order number - drop the SubOrderNum			
					
					order_num = order_num.substring(0, idex);
				}
			}
			String br = table.getIDValueAt(row,1).trim();
			String custId = cus_input.getID();

			// JAVA.UPDATE.AR.STATUS takes the order, status, trimmed branch and customer; no
			// result is read back.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.UPDATE.AR.STATUS", 4);
			subr.setArg(0, order_num);
			subr.setArg(1, status);
			subr.setArg(2, br);
			subr.setArg(3, custId);
			subr.call();
		}
		catch (SessionException ex)
		{
			String msg = "Unable to update invoice status";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, "ARInquiry", ex);

			LOGGER.error(msg, ex, addlInfo);
		}
	}

@Override
protected Component
	createMainInput()
	{
		InputPanel comp = new InputPanel();

		JLabel cus_label = new JLabel("Customer");
		CustomerValidation cusVal = new CustomerValidation(); 
		cusVal.setConversion("TENTITY;X;9;9"); // word 9 of the entity index
		// The customer field is the pane's initial ID field, and its change events drive
		// inputValueChanged.
		cus_input = new InputField("Customer", cusVal, /*columns*/ 35, /*initial access*/ false);
		cus_input.setPreferredWidth(25);
		cus_input.addInputChangeListener(this);
		cus_input.setAsInitialIDField(true);
		cus_label.setLabelFor(cus_input);
		cus_label.setDisplayedMnemonic('C');
		comp.add(cus_label, cus_input);

		return comp;
	}

@Override
protected boolean
	useSplitPane()
	{
		return true;
	}

@Override
protected Component
	createSummaryPanel()
	{
		// The average and high captions start with 6-month text; displayMonthSpecificData later
		// swaps in the 6- or 12-month captions from month_disp_data.
		avg_label = new ELabel("", "6 Month Avg");
		high_label = new ELabel("", "6 Month High");

		JLabel lb_sales = new ELabel("lb_sales", "Sales", ELabel.RIGHT);
		Font font_lb_sales = new Font(lb_sales.getFont().getName(), Font.BOLD, lb_sales.getFont().getSize());
		lb_sales.setFont(font_lb_sales);

		JLabel lb_direct_sales = new ELabel("lb_direct_sales", "Direct Sales", ELabel.RIGHT);
		Font font_lb_direct_sales = new Font(lb_direct_sales.getFont().getName(), Font.BOLD, lb_direct_sales.getFont().getSize());
		lb_direct_sales.setFont(font_lb_direct_sales);

		JLabel lb_Total = new ELabel("lb_Total", "Total", ELabel.RIGHT);
		Font font_lb_Total = new Font(lb_Total.getFont().getName(), Font.BOLD, lb_Total.getFont().getSize());
		lb_Total.setFont(font_lb_Total);

		total_deposit_amt = new ELabel("deposit_amt", "", ELabel.RIGHT);
		total_deposit_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		total_order_amt = new ELabel("order_amt", "", ELabel.RIGHT);
		total_order_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		total_MTD_amt = new ELabel("MTD_amt", "", ELabel.RIGHT);
		total_MTD_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		total_YTD_amt = new ELabel("YTD_amt", "", ELabel.RIGHT);
		total_YTD_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		total_avg_amt = new ELabel("avg_amt", "", ELabel.RIGHT);
		total_avg_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		total_high_amt = new ELabel("high_amt", "", ELabel.RIGHT);
		total_high_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		total_pmt_days = new ELabel("pmt_days", "", ELabel.RIGHT);
		total_pmt_days.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		sales_deposit_amt = new ELabel("sales_deposit_amt", "", ELabel.RIGHT);
		sales_deposit_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		sales_order_amt = new ELabel("sales_order_amt", "", ELabel.RIGHT);
		sales_order_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		sales_MTD_amt = new ELabel("sales_MTD_amt", "", ELabel.RIGHT);
		sales_MTD_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		sales_YTD_amt = new ELabel("sales_YTD_amt", "", ELabel.RIGHT);
		sales_YTD_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		sales_avg_amt = new ELabel("sales_avg_amt", "", ELabel.RIGHT);
		sales_avg_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		sales_high_amt = new ELabel("sales_high_amt", "", ELabel.RIGHT);
		sales_high_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		direct_deposit_amt = new ELabelMultiple("direct_deposit_amt", "*/*", ELabel.RIGHT);
		direct_deposit_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		direct_order_amt = new ELabel("direct_order_amt", "", ELabel.RIGHT);
		direct_order_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		direct_MTD_amt = new ELabel("direct_MTD_amt", "", ELabel.RIGHT);
		direct_MTD_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		direct_YTD_amt = new ELabel("direct_YTD_amt", "", ELabel.RIGHT);
		direct_YTD_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		direct_avg_amt = new ELabel("direct_avg_amt", "", ELabel.RIGHT);
		direct_avg_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		direct_high_amt = new ELabel("direct_high_amt", "", ELabel.RIGHT);
		direct_high_amt.setForeground(UIManager.getColor("EclipseLabelValueColor"));


		// Four-column grid: captions in column 0, then the Sales, Direct Sales and Total columns,
		// with one measure per row. Only the Total column has a Payment Days row, so it runs one
		// row longer.
		JPanel comp = new JPanel(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.gridwidth = 1;
		gc.gridheight = 1;
		gc.weightx = 0.0;
		// weighty 1.0 lets the rows share any extra height evenly.
		gc.weighty = 1.0;

		gc.gridx = 0;
		gc.gridy = 0;

		comp.add(new JLabel(""), gc);
		gc.gridy++;
		comp.add(new JLabel("Deposits"), gc);
		gc.gridy++;
		comp.add(new JLabel("Orders"), gc);
		gc.gridy++;
		comp.add(new JLabel("MTD Sales"), gc);
		gc.gridy++;
		comp.add(new JLabel("YTD Sales"), gc);
		gc.gridy++;
		comp.add(avg_label, gc);
		gc.gridy++;
		comp.add(high_label, gc);
		gc.gridy++;
		comp.add(new JLabel("Payment Days"), gc);

		gc.gridx = 1;
		gc.gridy = 0;
		// Value columns get weightx 1.0, so extra width goes to them while the caption column
		// keeps its preferred width.
		gc.weightx = 1.0;
		comp.add(lb_sales, gc);
		gc.gridy++;
		comp.add(sales_deposit_amt, gc);
		gc.gridy++;
		comp.add(sales_order_amt, gc);
		gc.gridy++;
		comp.add(sales_MTD_amt, gc);
		gc.gridy++;
		comp.add(sales_YTD_amt, gc);
		gc.gridy++;
		comp.add(sales_avg_amt, gc);
		gc.gridy++;
		comp.add(sales_high_amt, gc);

		gc.gridx = 2;
		gc.gridy = 0;
		gc.weightx = 1.0;
		comp.add(lb_direct_sales, gc);
		gc.gridy++;
		comp.add(direct_deposit_amt, gc);
		gc.gridy++;
		comp.add(direct_order_amt, gc);
		gc.gridy++;
		comp.add(direct_MTD_amt, gc);
		gc.gridy++;
		comp.add(direct_YTD_amt, gc);
		gc.gridy++;
		comp.add(direct_avg_amt, gc);
		gc.gridy++;
		comp.add(direct_high_amt, gc);

		gc.gridx = 3;
		gc.gridy = 0;
		gc.weightx = 1.0;
		comp.add(lb_Total, gc);
		gc.gridy++;
		comp.add(total_deposit_amt, gc);
		gc.gridy++;
		comp.add(total_order_amt, gc);
		gc.gridy++;
		comp.add(total_MTD_amt, gc);
		gc.gridy++;
		comp.add(total_YTD_amt, gc);
		gc.gridy++;
		comp.add(total_avg_amt, gc);
		gc.gridy++;
		comp.add(total_high_amt, gc);
		gc.gridy++;
		comp.add(total_pmt_days, gc);

		InputPanel p = new InputPanel();
		p.add(comp);

		return p;
	}

protected void
	setPopupItems()
	{
		// Right-click items send the same commands as the Edit menu, so they are handled in
		// actionPerformed.
		table.addPopupItem("View Order", this, true);
		table.addPopupItem("Edit Order", this);
	}

@Override
protected Component
	createCreditPanel()
	{
		Color lblDefaultColor = UIManager.getColor("EclipseLabelValueColor");

		credit_mngr_field = new ELabel("cr_mngr", "", ELabel.RIGHT);
		credit_mngr_field.setForeground(lblDefaultColor);

		terms_field = new ELabel("terms", "", ELabel.RIGHT);
		terms_field.setForeground(lblDefaultColor);

		direct_terms_field = new ELabel("Direct Terms", "", ELabel.RIGHT);
		direct_terms_field.setForeground(lblDefaultColor);

		cr_limit_field = new ELabel("cr_limit", "", ELabel.RIGHT);
		cr_limit_field.setForeground(lblDefaultColor);

		// The temporary and cumulative credit limit rows start hidden; displayHeaderInfo shows
		// them only when the host returns those values.
		cr_tmplimit_label = new ELabel("cr_tmplimit_lbl", "Temporary Credit Limit");
		cr_tmplimit_label.setVisible(false);
		cr_tmplimit_field = new ELabel("cr_tmplimit_fld", "", ELabel.RIGHT);
		cr_tmplimit_field.setForeground(lblDefaultColor);
		cr_tmplimit_field.setVisible(false);

		avail_label = new ELabel("avail_label","Available");
		avail_field = new ELabel("avail_field", "", ELabel.RIGHT);
		avail_field.setForeground(lblDefaultColor);

		cum_cr_limit_label = new ELabel("cum_cr_limit_lbl", "Cumulative Credit Limit");
		cum_cr_limit_label.setVisible(false);
		cum_cr_limit_field = new ELabel("cum_cr_limit_fld", "", ELabel.RIGHT);
		cum_cr_limit_field.setForeground(lblDefaultColor);
		cum_cr_limit_field.setVisible(false);

		JPanel comp = new JPanel(new GridBagLayout());

		GridBagConstraints gc = new GridBagConstraints();

		gc.anchor = GridBagConstraints.NORTHWEST;
		gc.fill = GridBagConstraints.BOTH;
		gc.gridheight = 1;
		gc.gridwidth = 1;
		gc.weightx = 0.0;
		gc.weighty = 0.0;

		gc.gridx = 0;
		gc.gridy = 0;
		// A right inset of 10 spaces the captions from the values and is reset to 0 for the value
		// column.
		gc.insets.right = 10;

		comp.add(new JLabel("Credit Manager"), gc);
		gc.gridy++;
		comp.add(new JLabel("Terms"), gc);
		gc.gridy++;
		comp.add(new JLabel("Direct Terms"), gc);
		gc.gridy++;
		comp.add(new JLabel("Credit Limit"), gc);
		gc.gridy++;
		comp.add(cr_tmplimit_label, gc);
		gc.gridy++;
		comp.add(avail_label, gc);
		gc.gridy++;
		comp.add(cum_cr_limit_label, gc);
		gc.gridy++;

		gc.gridx = 1;
		gc.gridy = 0;
		gc.weightx = 1.0;
		gc.insets.right = 0;

		comp.add(credit_mngr_field, gc);
		gc.gridy++;
		comp.add(terms_field, gc);
		gc.gridy++;
		comp.add(direct_terms_field, gc);
		gc.gridy++;
		comp.add(cr_limit_field, gc);
		gc.gridy++;
		comp.add(cr_tmplimit_field, gc);
		gc.gridy++;
		comp.add(avail_field, gc);
		gc.gridy++;
		comp.add(cum_cr_limit_field, gc);

		gc.gridy++;

		InputPanel p = new InputPanel();
		p.add(comp);
		return p;
	}

@Override
protected Component
	createRightRecentInfoPanel()
	{

		// These labels show two values joined by the given separator, for example "X - Y" for the
		// last sale and payments.
		lst_sale_amt = new ELabelMultiple("lst_sale_amt", "-", ELabel.RIGHT);
		lst_pmt_amt = new ELabelMultiple("lst_pmt_amt", "-", ELabel.RIGHT);
		prior_amt = new ELabelMultiple("prior_amt", "-", ELabel.RIGHT);
		disc_ytd = new ELabelMultiple("disc_ytd", "/", ELabel.RIGHT);
		serv_charg_bill = new ELabelMultiple("serv_charg_bill", "/", ELabel.RIGHT);
		perc_returned = new ELabel("perc_returned", "", ELabel.RIGHT);

		Color label_color = UIManager.getColor("EclipseLabelValueColor");

		lst_sale_amt.setForeground(label_color);
		lst_pmt_amt.setForeground(label_color);
		prior_amt.setForeground(label_color);
		disc_ytd.setForeground(label_color);
		serv_charg_bill.setForeground(label_color);
		perc_returned.setForeground(label_color);

		InputPanel comp = new InputPanel();

		comp.add(new JLabel("Last Sale"), lst_sale_amt);
		comp.add(new JLabel("Most Recent Payment"), lst_pmt_amt);
		comp.add(new JLabel("Previous Payment"), prior_amt);
		// serv_charg_bill ends up with three values because displayMonthSpecificData calls setText
		// on it twice.
		comp.add(new JLabel("Service Charges Billed/Paid/Written Off"), serv_charg_bill);
		comp.add(new JLabel("Discounts Taken YTD/Last Year"), disc_ytd);
		comp.add(new JLabel("Percent of Sales Returned"), perc_returned);

		return comp;
	}

@Override
protected Component
	createLeftRecentInfoPanel()
	{

		bal_after_disc = new ELabel("bal_after_disc", "", ELabel.RIGHT);
		bal_after_disc.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		total_disc_avail = new ELabel("total_disc_avail", "", ELabel.RIGHT);
		total_disc_avail.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		bal_past_lim = new ELabel("bal_past_lim", "", ELabel.RIGHT);
		bal_past_lim.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		past_due_lim = new ELabel("past_due_lim", "", ELabel.RIGHT);
		past_due_lim.setForeground(UIManager.getColor("EclipseLabelValueColor"));

		// The past-due rows start hidden and are shown only for ship-to accounts whose host flag
		// enables them.
		past_due_lim_lbl = new ELabel("past_due_lim_lbl", "Past Due Limit");
		bal_past_lim_lbl = new ELabel("bal_past_lim_lbl", "Bal. Past Limit");
		bal_past_lim.setVisible(false);
		past_due_lim.setVisible(false);
		past_due_lim_lbl.setVisible(false);
		bal_past_lim_lbl.setVisible(false);

		InputPanel p = new InputPanel();

		p.add(new JLabel("Total Disc Avail"), total_disc_avail);
		p.add(new JLabel("Bal. After Disc"), bal_after_disc);

		// Two blank labels form a spacer row between the discount rows and the past-due rows.
		p.add(new JLabel(" "));
		p.add(new JLabel(" "));
		p.add(past_due_lim_lbl, past_due_lim);
		p.add(bal_past_lim_lbl, bal_past_lim);

		return p;
	}

@Override
protected EclipseTable
	createTable()
	{
		EclipseCellRenderer renderer = new EclipseDisplayRenderer();

		LedgerAgeComparator comp = new LedgerAgeComparator();
		
		EclipseTableColumn age_column;
		
		// The Age column sorts with LedgerAgeComparator and cannot be filtered.
		age_column = new EclipseTableColumn("Age", null /*editor*/, renderer, comp, /*filterable*/ false, /*chars*/ 6, -1, -1);
		
		// Other code relies on these positions: 0 reference, 1 branch, 8 status, 11 status date,
		// 12 note text, 13 note icon. Host rows are 1-based, so row attribute 14 feeds column 13.
		EclipseTableColumn[] cols = new EclipseTableColumn[14];
		cols[0] = TableColumnFactory.createReadOnlyColumn("Reference #", /*locked*/ false, /*chars*/ 12);
		cols[1] = TableColumnFactory.createReadOnlyColumn("Branch", /*locked*/ false, /*chars*/ 6);
		cols[2] = TableColumnFactory.createDateColumn("Date", /*locked*/ false, /*chars*/ 6);
		cols[3] = TableColumnFactory.createNumberColumn("Amount", /*digits*/ 2, /*precision*/ 0, /*initial access*/ false, /*includelocale*/ true, /*requires value*/ false,/*only positive values*/ true, /*chars*/ 10);
		cols[4] = TableColumnFactory.createNumberColumn("Payment", /*digits*/ 2, /*precision*/ 0, /*initial access*/ false, /*includelocale*/ true, /*requires value*/ false,/*only positive values*/ true, /*chars*/ 10);
		cols[5] = TableColumnFactory.createDateColumn("Payment Date", /*locked*/ false, /*chars*/ 10);
		cols[6] = TableColumnFactory.createNumberColumn("Balance", /*digits*/ 2, /*precision*/ 0, /*initial access*/ false, /*includelocale*/ true, /*requires value*/ false,/*only positive values*/ true, /*chars*/ 10);
		cols[7] = age_column;
		// Status values are validated against the VALID.USER.INV.STATUSES control record; the last
		// argument makes the column editable only when canEditStatus was granted.
		cols[8] = TableColumnFactory.createInputTableColumn("Invoice Status",
			new ControlValidation("VALID.USER.INV.STATUSES", 1, 2, 10, 10),
			/*chars*/ 12,
			true,
			false,
			canEditStatus);
		cols[9] = TableColumnFactory.createReadOnlyColumn("Customer P/O #", /*locked*/ false, /*chars*/ 12);
		cols[10] = TableColumnFactory.createReadOnlyColumn("Old Invoice #", /*locked*/ false, /*chars*/ 12);
		cols[11] = TableColumnFactory.createReadOnlyColumn("Status Date", /*locked*/ false, /*chars*/ 10);
		// Both note columns use DetailNoteCellEditor, so clicking either one opens the note dialog
		// instead of editing the cell.
		cols[12] = new EclipseTableColumn("Cash Receipt Note Description", new DetailNoteCellEditor(), null, /*ComparableData*/ null, /*filterable*/ true, /*chars*/ 50);
		cols[13] = new EclipseTableColumn("Cash Receipt Note", new DetailNoteCellEditor(), new ImageBooleanCellRenderer(ImageLoader.getImageIcon("note.gif")), /*ComparableData*/ null, /*filterable*/ true, /*chars*/ 10);

		// The first three views lead with a different identifier and share the remaining columns;
		// the fourth shows reference, balance, status, status date and note icon.
		TableView[] views = new TableView[4];
		views[0] = new TableView("Reference #", new int[] {0,1,2,3,4,5,6,7,8});
		views[1] = new TableView("Customer P/O #", new int[] {9,1,2,3,4,5,6,7,8});
		views[2] = new TableView("Old Invoice #", new int[] {10,1,2,3,4,5,6,7,8});
		views[3] = new TableView("Invoice Status Code", new int[] {0,6,8,11,13});

		// ACTIVE_ID and ENTITY_ID are the screen IDs given to the view manager; displayOrderInfo
		// sets both to the customer.
		EDynArray validScreenIDs = new EDynArray();
		validScreenIDs.set(1,1,"ACTIVE_ID");
		validScreenIDs.set(1,2,"ENTITY_ID");

		view_mgr = new DefaultViewManager(cols, views, this, validScreenIDs);

		table = new EclipseTable(view_mgr, /*assign edit mode automatically*/ false);

		// Selection, sort and cell input events all come back to this pane.
		table.getSelectionModel().addListSelectionListener(this);
		table.setPreferredScrollableViewportSize(new Dimension(table.getColumnModel().getTotalColumnWidth(), 150));
		setPopupItems();
		table.addTableSortChangeListener(this);
		table.addTableInputChangeListener(this);
		table.setHelpID("arInquiryTable");
		return table;
	}

/**
 * sortDepth counts sort handling in progress, and sortDepthLock guards it, so a sort event raised
 * while displayPage runs is ignored.
 */
private int sortDepth = 0;
private Object sortDepthLock = new Object();

@Override
public void
	tableSorted(TableSortChangeEvent evt)
	{
		// The descriptor is stored even for ignored events, so the next host call uses the latest
		// sort.
		sort_info = evt.getTableSortInformation();

		// prevent another sort being called 
		// when JAVA sends us a sort event
		// after calling table.setSort

		synchronized(sortDepthLock)
		{
			if (sortDepth > 0)
				return;
	
			sortDepth++;
		}

    try
    {
			// An open cell edit is stopped before the rows are replaced.
			if (table.isEditing())
	  		table.stopEditing();

			// The host does the sorting, so the current page is fetched again with the new sort
			// columns.
			if (statefulData != null)
				displayPage(currentPage, true);
		}
		finally
		{
			synchronized(sortDepthLock)
			{
				sortDepth--;
			}
		}
	}

protected void
	getCustomerData()
	{
		// Every reload path in this class goes through here into getData.
		getData();
	}

/** Create Menus
 */
protected void
	createMenus()
	{
		// Five menus in order: File, Edit, Inquiries, Selection and Options.
		menus = new EMenu[5];

		menus[0] = new EMenu("File", 'F');

		menus[0].addItem("Next Item", KeyEvent.VK_N, KeyEvent.VK_PERIOD, this, 
			/*controlDown*/ false, /*altDown*/ false).setVerifyInputWhenFocusTarget(false);

		// Items passed to addIDOnlyComponent form the group toggled by setIDOnly: true at the end
		// of this method, false after a successful getData.
		ar_note = menus[0].addItem("Enter A/R Note", KeyEvent.VK_N, 0/*none*/, this);
		addIDOnlyComponent(ar_note);

		reprint = menus[0].addItem("Reprint Invoices", KeyEvent.VK_R, 0/*none*/, this);
		reprint.setParentPane(this);

		// Reprint is disabled outright when the user has neither invoice print key, and is then
		// left out of the ID-only group.
		if ((! Authorization.checkKey("SOE.PRINT.INVOICE")) && (! Authorization.checkKey("SOE.REPRINT.INVOICE")))
			reprint.setEnabled(false);
		else
			addIDOnlyComponent(reprint);

		// Refresh uses F5 and stays disabled until getData enables it.
		mItem = new EMenuItem("Refresh", 'r');
		mItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0, true));
		mItem.addActionListener(this);
		menus[0].add(mItem);
		mItem.setEnabled(false);

		printStmt = menus[0].addItem("Print Statement", KeyEvent.VK_P, 0/*none*/, this);
		printStmt.setParentPane(this);

		// Print Statement joins the ID-only group only with AR.STATEMENT; otherwise it is
		// disabled.
		if (Authorization.checkKey("AR.STATEMENT"))
			addIDOnlyComponent(printStmt);
		else
			printStmt.setEnabled(false);

		logcall = menus[0].addItem("Log Call", KeyEvent.VK_L, 0/*none*/, this);
		addIDOnlyComponent(logcall);

		menus[0].addSeparator();
		
		menus[0].addExitItem(this);

		menus[1] = new EMenu("Edit", 'E');
		menus[1].setParentPane(this);

		view_order  = menus[1].addItem("View Order", KeyEvent.VK_V, KeyEvent.VK_W, this);
		addIDOnlyComponent(view_order);

		edit_order  = menus[1].addItem("Edit Order", KeyEvent.VK_E, KeyEvent.VK_E, this);
		addIDOnlyComponent(edit_order);

		audit_order  = menus[1].addItem("Audit Order", KeyEvent.VK_A, KeyEvent.VK_U, this);
		addIDOnlyComponent(audit_order);

		menus[1].addSeparator();

		search_order = menus[1].addItem("Search For Order", KeyEvent.VK_S, KeyEvent.VK_S, this, false, true);

		menus[1].addSeparator();

		goto_page = menus[1].addItem("Go To Page", KeyEvent.VK_G, /*accel*/ 0, this, true, true);

		menus[2] = new EMenu("Inquiries", 'q');

		ar_summ = menus[2].addItem("A/R Summary", KeyEvent.VK_S, 0/*none*/, this);
		addIDOnlyComponent(ar_summ);

		ar_ledger = menus[2].addItem("A/R Ledger", KeyEvent.VK_L, 0/*none*/, this);
		addIDOnlyComponent(ar_ledger);

		ar_hist = menus[2].addItem("A/R History", KeyEvent.VK_I, 0/*none*/, this);
		addIDOnlyComponent(ar_hist);
		
		job_information_menu = menus[2].addItem("A/R Job Information", KeyEvent.VK_J, 0/*none*/, this);
		addIDOnlyComponent(job_information_menu);

		menus[2].addSeparator();

		open_orders = menus[2].addItem("Open Orders", KeyEvent.VK_O, 0/*none*/, this);
		addIDOnlyComponent(open_orders);

		open_bids = menus[2].addItem("Open Bids", KeyEvent.VK_B, /*accel*/ 0, this);
		addIDOnlyComponent(open_bids);

		// Users tied to a remote customer get no history, payment pattern, maintenance, rank or
		// activity log items.
		String remoteCustomerID = UserInformation.getField(Initials.REMOTE_CUSTOMER).toString();
		if ((remoteCustomerID == null) || remoteCustomerID.equals(""))
		{
			menus[2].addSeparator();
	
			activity_based_hist = menus[2].addItem("Activity Based History", KeyEvent.VK_H, 0/*none*/, this);
			addIDOnlyComponent(activity_based_hist);
	
			cust_sales_hist = menus[2].addItem("Customer Sales History", KeyEvent.VK_C, /*accel*/ 0, this);
			addIDOnlyComponent(cust_sales_hist);
	
			cust_pay_pattern = menus[2].addItem("Customer Payment Pattern", KeyEvent.VK_P, /*accel*/ 0, this);
			addIDOnlyComponent(cust_pay_pattern);
	
			menus[2].addSeparator();
			cus_maint = menus[2].addItem("Customer Maintenance", KeyEvent.VK_M, /*accel*/ 0, this);
			addIDOnlyComponent(cus_maint);
			cust_rank = menus[2].addItem("Customer Rank", KeyEvent.VK_R, /*accel*/ 0, this);
			addIDOnlyComponent(cust_rank);
			activity_log = menus[2].addItem("Activity Log", KeyEvent.VK_G, /*accel*/ 0, this);
			addIDOnlyComponent(activity_log);
		}

		menus[3] = new EMenu("Selection", 'S', this, this);                     
		select_criteria = menus[3].addItem("Select Criteria", KeyEvent.VK_C, /*accel*/ 0, /*options*/ false, /*enabled*/ true);           
		clear_select = menus[3].addItem("Clear Selection", 'l', /*accel*/ 0, /*options*/ false, /*enabled*/ true);

		menus[4] = new EMenu("Options", 'p');

		// The view choices come from the view manager built in createTable, so createTable must
		// have run before this.
		view_menu = view_mgr.getViewMenu("Table Views");

		view_menu.setMnemonic('T');

		menus[4].add(view_menu);
		addIDOnlyComponent(view_menu);

		chng_curr_menuitem = menus[4].addItem("Change Currency", KeyEvent.VK_C, KeyEvent.VK_Y, this);
		addIDOnlyComponent(chng_curr_menuitem);

		menus[4].addSeparator();

		ButtonGroup b_grp = new ButtonGroup();

		// 6 Month View starts selected, matching month_disp_index 1.
		six_month_menuitem = new JRadioButtonMenuItem("6 Month View", true);
		six_month_menuitem.setMnemonic('6');
		six_month_menuitem.addActionListener(this);
		six_month_menuitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.CTRL_MASK, false));
		addIDOnlyComponent(six_month_menuitem);

		b_grp.add(six_month_menuitem);
		menus[4].add(six_month_menuitem);

		twelve_month_menuitem = new JRadioButtonMenuItem("12 Month View");
		twelve_month_menuitem.setMnemonic('1');
		twelve_month_menuitem.addActionListener(this);
		twelve_month_menuitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_MASK, false));
		addIDOnlyComponent(twelve_month_menuitem);

		b_grp.add(twelve_month_menuitem);
		menus[4].add(twelve_month_menuitem);
		
		menus[4].addSeparator();

		ButtonGroup b_grp_filter_open_order = new ButtonGroup();

		all_orders_menuitem = new JRadioButtonMenuItem("All Open Orders View", true);
		all_orders_menuitem.setMnemonic('O');
		all_orders_menuitem.addActionListener(this);
		all_orders_menuitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK, false));
		addIDOnlyComponent(all_orders_menuitem);
		
		b_grp_filter_open_order.add(all_orders_menuitem);
		menus[4].add(all_orders_menuitem);

		// Credit Exposure View is selected last in its group, matching remove_future_orders true;
		// All Open Orders View is built selected but loses the selection here.
		open_orders_menuitem = new JRadioButtonMenuItem("Credit Exposure View");
		open_orders_menuitem.setMnemonic('P');                 
		open_orders_menuitem.addActionListener(this);                           
		open_orders_menuitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK, false)); 
		addIDOnlyComponent(open_orders_menuitem);
		
		b_grp_filter_open_order.add(open_orders_menuitem);
		open_orders_menuitem.setSelected(true);
		menus[4].add(open_orders_menuitem);
		
		menus[4].addSeparator();


		bt_only_menuitem = new ECheckBoxMenuItem("Bill-To Only");
		bt_only_menuitem.setParentPane(this);

		// The checkbox starts from bt_only as given to the constructor.
		bt_only_menuitem.setSelected(bt_only);
		bt_only_menuitem.addActionListener(this);
		bt_only_menuitem.setMnemonic('B');
		bt_only_menuitem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK, false));
		addIDOnlyComponent(bt_only_menuitem);

		menus[4].add(bt_only_menuitem);

		// setIDOnly(true) puts the ID-only group in its no-customer state until getData calls
		// setIDOnly(false).
		setIDOnly(true);
	}

protected void
	displayHeaderInfo(EDynArray hdr_info)
	{
		// A null header is treated as an empty array.
		if (hdr_info == null)
			hdr_info = new EDynArray();

		currency_field.setText(hdr_info.toString(1, 1));
		start_field.setText(hdr_info.toString(2));

		// Attributes 4 to 10 fill the aging buckets through the total, and 11 to 14 fill the
		// deposit, order, MTD and YTD totals.
		future_amt.setText(formatAmt(hdr_info.get(4)));
		current_amt.setText(formatAmt(hdr_info.get(5)));
		amt_31_60.setText(formatAmt(hdr_info.get(6)));
		amt_61_90.setText(formatAmt(hdr_info.get(7)));
		amt_91_120.setText(formatAmt(hdr_info.get(8)));
		over_120_amt.setText(formatAmt(hdr_info.get(9)));
		total_amt.setText(formatAmt(hdr_info.get(10)));

		total_deposit_amt.setText(formatAmt(hdr_info.get(11)));
		total_order_amt.setText(formatAmt(hdr_info.get(12)));
		total_MTD_amt.setText(formatAmt(hdr_info.get(13)));
		total_YTD_amt.setText(formatAmt(hdr_info.get(14)));
		
		// month_disp_data keeps both month views, so switching needs no host call. Attribute 1 is
		// 6 months and 2 is 12 months. Value 1 holds the average (caption, amount), 2 the high, 3
		// payment days, and 6 to 8 the service charge amounts, taken from host attributes 15, 16,
		// 17, 36, 37 and 45.
		month_disp_data = new EDynArray();
		
		month_disp_data.set(1, 1, 1, "6 Month Avg");
		month_disp_data.set(1, 1, 2, hdr_info.get(15, 1));

		month_disp_data.set(1, 2, 1, "6 Month High");
		month_disp_data.set(1, 2, 2, hdr_info.get(16, 1));

		month_disp_data.set(1, 3, hdr_info.get(17, 1));

		month_disp_data.set(2, 1, 1, "12 Month Avg");
		month_disp_data.set(2, 1, 2, hdr_info.get(15, 2));

		month_disp_data.set(2, 2, 1, "12 Month High");
		month_disp_data.set(2, 2, 2, hdr_info.get(16, 2));

		month_disp_data.set(2, 3, hdr_info.get(17, 2));

		month_disp_data.set(1, 6, hdr_info.get(36, 1));
		month_disp_data.set(2, 6, hdr_info.get(36, 2));

		month_disp_data.set(1, 7, hdr_info.get(37, 1));
		month_disp_data.set(2, 7, hdr_info.get(37, 2));

		month_disp_data.set(1, 8, hdr_info.get(45, 1));
		month_disp_data.set(2, 8, hdr_info.get(45, 2));

		displayMonthSpecificData();

		// Attribute 19 is the credit block: value 1 limit, 2 available, 3 cumulative limit, 4
		// manager, 5 non-empty when a temporary limit exists, 6 temporary limit, 7 temporary
		// available, 8 expiry, 9 and 10 balance past limit and past-due limit, 11 past-due flag,
		// 12 exposure flag.
		credit_mngr_field.setText(hdr_info.toString(19, 4).trim());
		
 		terms_field.setText(hdr_info.toString(18, 1));
		direct_terms_field.setText(hdr_info.toString(18, 2));

		cr_limit_field.setText(setLocaleSymbol(formatAmt(hdr_info.get(19, 1),true)));
		boolean showTmpCreditLimitFlag = !(hdr_info.get(19, 5).toString().equals(""));
		cr_tmplimit_label.setVisible(showTmpCreditLimitFlag);
		cr_tmplimit_field.setVisible(showTmpCreditLimitFlag);
		if (showTmpCreditLimitFlag)
		{
			cr_limit_field.setForeground(Color.GRAY);
			cr_tmplimit_field.setText(formatAmt(hdr_info.get(19, 6),true));
			// The caption is cut back to its first 22 characters, exactly "Temporary Credit
			// Limit", before the expiry is added, so repeated loads do not stack suffixes.
			String tmpLimitLblExpDt = cr_tmplimit_label.getText().substring(0, 22);			
			tmpLimitLblExpDt = tmpLimitLblExpDt + " (expires " + hdr_info.get(19, 8) + ")";
			cr_tmplimit_label.setText(tmpLimitLblExpDt);
		}
		else
		{
			cr_limit_field.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		}
		
		// The suffix on Available appears only when the host sets value 12, and it names the order
		// view chosen in the Options menu.
		boolean showCreditExposure = Tools.uniBoolean(hdr_info.get(19, 12).toString());

		String availableLbl = "Available";
		if (showCreditExposure)
		{
			if (remove_future_orders)
			{
				availableLbl = availableLbl + " (Credit Exposure)";
			}
			else
			{
				availableLbl = availableLbl + " (All Open Orders)";
			}
		}
		avail_label.setText(availableLbl);
			
		
		String cred_limit_available;
		// With a temporary limit, the temporary available amount is shown instead. A value of zero
		// or below turns red: for example, "0" is red and "150" is normal.
		if (showTmpCreditLimitFlag)
		{
			cred_limit_available = hdr_info.get(19, 7).toString();
		}
		else
		{
			cred_limit_available = hdr_info.get(19, 2).toString();
		}
		Color label_color;
		if (Tools.uniDouble(cred_limit_available)> 0)
		{
			label_color = UIManager.getColor("EclipseLabelValueColor");
		}
		else
		{
			label_color = Color.RED;
		}
		avail_field.setForeground(label_color);
		avail_field.setText(setLocaleSymbol(formatAmt(cred_limit_available,true)));

		// Attribute 1 value 3 carries account flags: subvalue 1 is the account type text, 2 the
		// cumulative limit flag, 3 ship-to and 4 ship-to only.
		boolean showCumCreditLimitFlag = hdr_info.toBoolean(1, 3, 2);
		cum_cr_limit_label.setVisible(showCumCreditLimitFlag);
		cum_cr_limit_field.setVisible(showCumCreditLimitFlag);
		if (showCumCreditLimitFlag)
		{
			cum_cr_limit_field.setText(setLocaleSymbol(formatAmt(hdr_info.get(19, 3),true)));
		}

		String accountType = hdr_info.toString(1, 3, 1);
		account_type_label.setText(accountType);

		// isShipToOnly is checked by the Bill-To Only command.
		isShipToOnly = hdr_info.toBoolean(1, 3, 4);

		lst_sale_amt.setText(hdr_info.toString(20), formatAmt(hdr_info.get(22)));
		lst_pmt_amt.setText(hdr_info.toString(21), formatAmt(hdr_info.get(23)));
		total_disc_avail.setText(formatAmt(hdr_info.get(24)));
		bal_after_disc.setText(formatAmt(hdr_info.get(25)));
		prior_amt.setText(hdr_info.get(27).toString(), formatAmt(hdr_info.get(26)));
		disc_ytd.setText(formatAmt(hdr_info.get(28)), formatAmt(hdr_info.get(29)));
		
		boolean isShipTo = hdr_info.toBoolean(1, 3, 3);
		
		// The past-due rows need both the host flag and a ship-to account. The balance turns red
		// when it exceeds the limit, for example 500 against a limit of 400.
		if (Tools.uniBoolean(hdr_info.get(19, 11)) && isShipTo)
		{
			past_due_lim_lbl.setVisible(true);
			bal_past_lim_lbl.setVisible(true);
			bal_past_lim.setVisible(true);
			past_due_lim.setVisible(true);
			past_due_lim.setText(formatAmt(hdr_info.get(19, 10)));
			bal_past_lim.setText(formatAmt(hdr_info.get(19, 9)));
			if (Tools.uniDouble(hdr_info.get(19, 9)) > Tools.uniDouble(hdr_info.get(19, 10)))
			{
				label_color = Color.RED;
			}
			else
			{
				label_color = UIManager.getColor("EclipseLabelValueColor");
			}
			bal_past_lim.setForeground(label_color);
		}
		else
		{
			past_due_lim_lbl.setVisible(false);
			bal_past_lim_lbl.setVisible(false);
			past_due_lim.setVisible(false);
			bal_past_lim.setVisible(false);
		}

		// The Sales and Direct columns take attributes 30 to 35, 38 and 39.
		sales_deposit_amt.setText(formatAmt(hdr_info.get(39)));
		sales_order_amt.setText(formatAmt(hdr_info.get(31)));
		sales_MTD_amt.setText(formatAmt(hdr_info.get(34)));
		sales_YTD_amt.setText(formatAmt(hdr_info.get(35)));
		direct_deposit_amt.setText(formatAmt(hdr_info.get(38)));
		direct_order_amt.setText(formatAmt(hdr_info.get(30)));
		direct_MTD_amt.setText(formatAmt(hdr_info.get(32)));
		direct_YTD_amt.setText(formatAmt(hdr_info.get(33)));

		// Shows up to four decimals without trailing zeros: 12.5 shows as "12.5%" and 3.333333 as
		// "3.3333%".
		DecimalFormat df = new DecimalFormat("#.####");
		perc_returned.setText(df.format(hdr_info.toDouble(40)) + "%");
	}

protected void
	displayContactInfo(String cus_id, Object cuss_data)
	{
		// The contact panel is built from the raw customer record; nextItem passes empty strings
		// to clear it.
		contacts.setEntity(new Entity(cus_id, cuss_data));
	}

protected void
	displayMonthSpecificData()
	{
		// month_disp_index picks attribute 1 (6 months) or 2 (12 months) of month_disp_data, so
		// displayHeaderInfo must have filled it first.
		avg_label.setText(month_disp_data.toString(month_disp_index, 1, 1));
		total_avg_amt.setText(formatAmt(month_disp_data.get(month_disp_index, 1, 2)));

		high_label.setText(month_disp_data.toString(month_disp_index, 2, 1));
		total_high_amt.setText(formatAmt(month_disp_data.get(month_disp_index, 2, 2)));

		total_pmt_days.setText(month_disp_data.toString(month_disp_index, 3));

		// The first call joins billed and paid; the second appends written off to that text,
		// giving "billed / paid / written off".
		serv_charg_bill.setText(formatAmt(month_disp_data.toString(month_disp_index, 6)), formatAmt(month_disp_data.toString(month_disp_index, 7)));
		
		serv_charg_bill.setText(serv_charg_bill.getText(), formatAmt(month_disp_data.toString(month_disp_index, 8)));

		// Update any active windows
		updateARHistory();	
	}

protected void
	displayOrderInfo(EDynArray order_info, EDynArray img_data)
	{
		table.clearTable();
		
		// Active IDs are set before the data, so the table's ID list matches the loaded customer.
		setActiveID("ENTITY_ID", cus_input.getID());
		setActiveID("ACTIVE_ID", cus_input.getID());
		table.setActiveIDList(getActiveIDs());
		
		// the note icon column shows the same note as the note description column
		int nRows = order_info.dcount();
		for (int row=1; row<=nRows; row++)
		{
			order_info.set(row,14,order_info.get(row,13));	
		}
		
		// img_data travels with the rows as additional data named "img_data", which valueChanged
		// reads back per row.
		table.setData(order_info, true, "img_data", img_data);

		// The stored sort is reapplied to the new rows; when this runs inside tableSorted, any
		// sort event it raises is dropped through sortDepth.
		if (sort_info != null) 
			table.setSort(sort_info, false);

		// The first row becomes selected and active, so the order commands work without a click.
		if (table.getRowCount() > 0)
		{
			setActiveID("ORDER_ID", "REF~" + table.getIDValueAt(0, 0));
			setActiveID("STOCK_BR_ID", table.getIDValueAt(0, 1));
			table.selectCellAt(0, 0);
		}
	}

protected void
	displayPage(int page, boolean reload)
	{
		// currentPage changes before the fetch, so argument 3 and the page buttons use the new
		// page.
		currentPage = page;

		EDynArray orderInfo = orderInfoCache.get(page);
		EDynArray imgData = imageDataCache.get(page);

		// Cached rows are used only when both caches hold the page and no reload is asked for;
		// every caller in this class passes reload true.
		if ((orderInfo == null) 
		|| (imgData == null)
		|| reload)
		{
			EDynArray sort_cols = new EDynArray();

			if (sort_info != null)
			{
				// Sort columns are sent 1-based: attribute 1 is the column number, 2 is "A" for
				// direction 0 and "D" otherwise, and 3 is the justification. For example, Amount
				// (column 3) descending sends 4, "D", "R".
				for (int ct = 0; ct < sort_info.getColumnCount(); ct++) 
				{
					sort_cols.set(1, ct + 1, sort_info.getColumn(ct) + 1);
					sort_cols.set(2, ct + 1, (sort_info.getDirection(ct) == 0 ? "A" : "D"));
					String justify = "L";

					// Columns 1 to 6 sort right-justified; all others stay "L".
					switch (sort_info.getColumn(ct))
					{
						case  1 : justify = "R"; break;
						case  2 : justify = "R"; break;
						case  3 : justify = "R"; break;
						case  4 : justify = "R"; break;
						case  5 : justify = "R"; break;
						case  6 : justify = "R"; break;
					}

					sort_cols.set(3, ct + 1, justify);
				}
			}

			String aod = asof_field.getEclipseDate();

			EclipseSubroutine sub = new EclipseSubroutine("JAVA.ARINQ.GET.TABLE.DATA", 11);
			// The keys, totals and currency type that getData stored are sent back with the page
			// number, as-of date, sort and filter; arguments 5 and 6 return the page's rows and
			// image data.
			sub.setArg(0, statefulData.DTIDS);
			
			sub.setArg(1, statefulData.TOTS);
			sub.setArg(2, statefulData.XTYPE);

			sub.setArg(3, currentPage);
			sub.setArg(8, aod);
			sub.setArg(9, sort_cols);
			
			sub.setArg(10, selectCriteria);
			try
			{
				sub.call();
				EDynArray oInfo = new EDynArray(sub.getArg(5));
				EDynArray iData = new EDynArray(sub.getArg(6));
				orderInfoCache.put(page, oInfo);
				imageDataCache.put(page, iData);
				displayOrderInfo(oInfo, iData);
			}
			catch (Exception ex)
			{
				LOGGER.error("Unable to get page data", ex);
			}
		}
		else
		{
			displayOrderInfo(orderInfo, imgData);
		}
		table.getPageableScrollContainer().enablePageUp(currentPage > 1);
		table.getPageableScrollContainer().enablePageDown(currentPage < statefulData.PAGE_COUNT);
		pageLabel.setText("Page " + currentPage + " of " + statefulData.PAGE_COUNT);
	}

private void
	clearScreen()
	{
		currency_field.setText("");
		start_field.setText("");
		future_amt.setText("");
		current_amt.setText("");
		amt_31_60.setText("");
		amt_61_90.setText("");
		amt_91_120.setText("");
		over_120_amt.setText("");
		total_amt.setText("");
		total_deposit_amt.setText("");
		total_order_amt.setText("");
		total_MTD_amt.setText("");
		total_YTD_amt.setText("");

		// The stored 6/12 month figures are wiped too, so a month switch after clearing shows no
		// old values.
		if (month_disp_data != null)
			month_disp_data.setValue(""); // 6 or 12 month

		credit_mngr_field.setText("");
		terms_field.setText("");
		direct_terms_field.setText("");
		cr_limit_field.setText("");
		cr_tmplimit_label.setVisible(false);		
		avail_field.setText("");
		avail_label.setVisible(false);

		cum_cr_limit_field.setText("");
		account_type_label.setText("");
		lst_sale_amt.setText("");
		lst_pmt_amt.setText("");
		total_disc_avail.setText("");
		bal_after_disc.setText("");
		prior_amt.setText("");
		disc_ytd.setText("");                         
		filtered_label.setText("");
		ID_label.setText("");
		pageLabel.setText("");
		branch_label.setText("");
	}

private String
	formatAmt(Object amt)
	{
		// Full currency format with decimals, using the customer-locale formatter.
		return formatAmt(amt, false);
	}

private String
	formatAmt(Object amt, boolean noDecimal)
	{
		double val;

		try
		{
			// An empty value counts as zero; an unparsable one is logged and also shown as zero.
			if (! amt.equals(""))
				val = Double.parseDouble(amt.toString().trim());
			else
				val = 0.0;
		}
		catch (NumberFormatException e)
		{
			LOGGER.error("Failed to convert amt to double..", e);
			val = 0.0;
		}
		// formatter is set in getData from the header's locale, so formatting needs a completed
		// load first.
		String strAmount = formatter.format(val);
		// In no-decimal mode the fraction is cut at the last decimal separator, and a closing parenthesis for
		// negatives is put back. For example, "($1,234.56)" becomes "($1,234)".
		if (noDecimal)
 		{
 			// The separator searched for is the formatter's monetary decimal separator when it is
 			// a DecimalFormat, otherwise '.'.
 			int index = strAmount.lastIndexOf(formatter instanceof DecimalFormat ? ((DecimalFormat) formatter).getDecimalFormatSymbols().getMonetaryDecimalSeparator() : '.');
 			if (index != -1)
 			{
 				int idx_par = strAmount.lastIndexOf(')');
 				strAmount = strAmount.substring(0, index);
 				if (idx_par != -1)
 				{
 					strAmount = strAmount + ")" ;
 				}
 			}
 		}
		return strAmount;
	}

	private String
		setLocaleSymbol(String numString)
		{	
			// Replaces the default-locale currency symbol with the customer formatter's symbol
			// wherever it appears; for example, with "$" as default and "€" for the customer,
			// "$1,000" becomes "€1,000".
			NumberFormat defaultformatter = NumberFormat.getCurrencyInstance();
			String symbol = formatter.getCurrency().getSymbol();
			String defaultSymbol = defaultformatter.getCurrency().getSymbol();
			
			return numString.replace(defaultSymbol, symbol);
		}

private void
	changeCurrency()
	{
		// Currency IDs are checked with S:VERF.XCURR.ID; an empty answer leaves xtype unchanged
		// and nothing reloads.
		InputField ip = new InputField("Currency", new Validation("S:VERF.XCURR.ID", "MCU"), /*columns*/ 20, /*initial access*/ false);
		ip.setPreferredWidth(20);

		EDynArray res = EclipseOptionPane.showInputDialog("currency_dialog", this, "Enter New Currency :     ", ip, "Change Currency");

		if (! res.get(1, 1, 1).equals(""))
		{
			// xtype goes to the host as argument 2 of JAVA.ARINQ.GET.DATA and is also handed to
			// the history and job windows.
			xtype = res.toString(1, 1, 1);
			getCustomerData();
		}
	}

private void
	getData()
	{
		// A full load always starts again on page 1.
		currentPage = 1;

		try
		{
			String aod = asof_field.getEclipseDate();
			String cus_number = cus_input.getID();

			// Inputs are 0 customer, 1 as-of date, 2 currency type, 3 bill-to flag, 4 partial
			// authorization, 13 credit exposure flag and 14 criteria. Outputs are 5 header, 6
			// first-page rows, 7 customer record, 8 credit message, 9 image data, 10 reminders, 11
			// paging state and 12 authorization message.
			EclipseSubroutine subr = new EclipseSubroutine("JAVA.ARINQ.GET.DATA", 15);
			subr.setArg(0, cus_number);
			subr.setArg(1, aod);
			subr.setArg(2, xtype);
			subr.setArg(3, bt_only?"1":"");
			subr.setArg(4, partial_auth );
			subr.setArg(13, remove_future_orders?"1":"");
			subr.setArg(14, selectCriteria);
			
			
			subr.call();
			
			String viewAuthorizationMsg = subr.getArg(12);
			// A view authorization message stops the load before any field, menu or cache is
			// changed.
			if ( ! viewAuthorizationMsg.equals("" ))
			{
				EclipseOptionPane.showErrorMessage("", this, viewAuthorizationMsg);
				cus_input.requestFocus();
				return;
			}
			
			EDynArray hdr_info = new EDynArray(subr.getArg(5));
			EDynArray ord_info = new EDynArray(subr.getArg(6));
			String cuss_data = subr.getArg(7);
			String credit_message = subr.getArg(8);
			EDynArray img_data = new EDynArray(subr.getArg(9));
			EDynArray reminderData = new EDynArray(subr.getArg(10));
			EDynArray sData = new EDynArray(subr.getArg(11));

			// A fresh StatefulData replaces the old one, so later page requests follow this load.
			statefulData = new StatefulData();

			//Returned Keys are compressed, so raise now for the next call.
			statefulData.DTIDS.setValue(sData.get(1).raise(1));
			statefulData.TOTS.setValue(sData.get(2).raise(2));

			statefulData.XTYPE = sData.toString(3);

			// Page 1 goes into both caches under currentPage, which is 1 here.
			orderInfoCache.put(currentPage, ord_info);
			imageDataCache.put(currentPage, img_data);

			// Value 4 of the paging state disables both page buttons, but the two calls below then
			// set them again from the page count.
			if (sData.toBoolean(4))
			{
				table.getPageableScrollContainer().enablePageDown(false);
				table.getPageableScrollContainer().enablePageUp(false);
			}
			
			// Value 5 is the page count used by keyPressed, gotoPageSelected and displayPage.
			int pageCount = sData.toInt(5);
			
			statefulData.PAGE_COUNT = pageCount;
			
			table.getPageableScrollContainer().enablePageUp(currentPage > 1);
			table.getPageableScrollContainer().enablePageDown(currentPage < statefulData.PAGE_COUNT);
			pageLabel.setText("Page " + currentPage + " of " + pageCount);
			
			// formatter must be set before displayHeaderInfo, because formatAmt relies on it.
			formatter = NumberFormat.getCurrencyInstance(ToolsLocale.createLocaleFromString(hdr_info.toString(1, 2)));

			mItem.setEnabled(true);
			setTitle("A/R Inquiry - " + cus_input.getDisplayString());
			displayHeaderInfo(hdr_info);		

			displayContactInfo(cus_number, cuss_data);
			displayIDOnStatusBar(cus_input.getID());
			displayBranchAccessOnStatusBar();
			Entity entity = new Entity(cus_number);

			setParentItem(entity);

			if (! credit_message.equals(""))
				showMessage(credit_message);

			// Attribute 1 of the reminder data holds six values for the customer and attribute 2
			// three for the bill-to; each is raised from its compressed form before use.
			ReminderMessage rm = new ReminderMessage(cus_input.getID(),
				this,
				reminderData.get(1, 1).raiseString(2),
				reminderData.get(1, 2).raiseString(2),
				reminderData.get(1, 3).raiseString(2),
				reminderData.get(1, 4).raiseString(2),
				reminderData.get(1, 5).raiseString(2),
				reminderData.get(1, 6).raiseString(2));

			rm.displayReminder(ReminderMessage.Area.AR_INQUIRY);
							
			// Value 10 of the customer record names the bill-to account. Blank means the customer
			// is its own bill-to, and a second reminder appears only for a different bill-to.
			String bill_to = (new EDynArray(cuss_data)).toString(10);
			
			if (bill_to.equals(""))
				bill_to = cus_number;
	
			if (! bill_to.equals(cus_number))
			{
				rm = new ReminderMessage(bill_to, 
					this,
					reminderData.get(2, 1).raiseString(2),
					reminderData.get(2, 2).raiseString(2),
					reminderData.get(2, 3).raiseString(2));

				rm.displayReminder(ReminderMessage.Area.AR_INQUIRY);
			}

			entity.getField(Entity.HOME_BR).toString();

			// The rows are shown last, after which the ID-only group and the search, page and
			// selection items are enabled.
			displayOrderInfo(ord_info, img_data);
			setIDOnly(false);
			search_order.setEnabled(true);
			goto_page.setEnabled(true);
			select_criteria.setEnabled(true);
			clear_select.setEnabled(true);
			displayJobInfoMenu(entity);
	 	}
		catch (SessionException e)
		{
			LOGGER.error("Failed to complete call to subroutine JAVA.ARINQ.GET.DATA.", e);
	 	}

	 	// Runs even after a failed call, so focus returns to the table either way.
	 	table.requestFocus();
		table.setHelpID("arInquiryTable");
	}

 private void
 	disableOptions()
	{
		// An empty Entity clears the parent item. The customer-specific items are then disabled,
		// and the radio items are reset to 6 months and Credit Exposure, as in a newly built menu.
		Entity entity = new Entity("");

		setParentItem(entity);

		ar_note.setEnabled(false);
		reprint.setEnabled(false);
		printStmt.setEnabled(false);
		mItem.setEnabled(false);
		logcall.setEnabled(false);
		view_order.setEnabled(false);
		edit_order.setEnabled(false);
		audit_order.setEnabled(false);
		search_order.setEnabled(false);
		goto_page.setEnabled(false);
		ar_summ.setEnabled(false);
		ar_ledger.setEnabled(false);
		ar_hist.setEnabled(false);
		job_information_menu.setEnabled(false);
		open_bids.setEnabled(false);

		// these items only exist when no remote customer is set
		if (activity_based_hist != null)
		{
			activity_based_hist.setEnabled(false);
			cust_sales_hist.setEnabled(false);
			cust_pay_pattern.setEnabled(false);
			cus_maint.setEnabled(false);
			cust_rank.setEnabled(false);
			activity_log.setEnabled(false);
		}
		select_criteria.setEnabled(false);
		clear_select.setEnabled(false);
		
		view_menu.setEnabled(false);
		chng_curr_menuitem.setEnabled(false);
		six_month_menuitem.setSelected(true);
		six_month_menuitem.setEnabled(false);
		twelve_month_menuitem.setSelected(false);
		twelve_month_menuitem.setEnabled(false);
		all_orders_menuitem.setSelected(false);
		all_orders_menuitem.setEnabled(false);
		bt_only_menuitem.setSelected(false);
		bt_only_menuitem.setEnabled(false);
		open_orders_menuitem.setSelected(true);
		open_orders_menuitem.setEnabled(false);
		open_orders.setEnabled(false);
	}

// Enables the A/R Job Information menu and picks single or multi mode
	private void
		displayJobInfoMenu(Entity entity)
	{
		try
		{
			// The host's answer decides both whether the menu is enabled and which job window it
			// opens.
			EclipseSubroutine subr = new EclipseSubroutine("AR.JOB.INFO.VISIBLE", 3);
			//Subroutine Arguements
			subr.setArg(0, cus_input.getID()); //[IN ] Customer Entity Id
			subr.call();
			
			boolean job_enabled = Tools.uniBoolean(subr.getArg(1));
			int type = Tools.uniInt(subr.getArg(2));
			
			if (job_enabled)
			{
				//Job Information has data to display and the type will be single or Multimode
				//1 - Multi Job Info
				
				if (type == 1)
					job_inf_multi_mode = true;
				else
					job_inf_multi_mode = false;
				
 
 				//always enable if job information exist 
				job_information_menu.setEnabled(true);
			}
			else
			{
				//Disable this option
				job_information_menu.setEnabled(false);
			}
		}
		catch (SessionException e)
		{
			LOGGER.error("Failed to complete call to subroutine AR.GET.JOB.INFO.MULTI", e);
		}
	}

public boolean
	contentEquals(Object src)
	{
		// Another ARInquiry counts as the same content when its starting customer equals the
		// customer loaded here and its bill-to mode matches; a pane created without a customer
		// never matches.
		if (src instanceof ARInquiry)
		{
			if ( (((ARInquiry)src).initial_cn != null) && (((ARInquiry)src).initial_cn.equals(cus_input.getID())))
				if (((ARInquiry)src).bt_only == bt_only)
					return true;
		}

		return false;
	}

public void
	gotoPageSelected()
	{
		// With one page or none, there is nothing to jump to.
		if (statefulData.PAGE_COUNT <= 1)
			return;

		NumberInput input = new NumberInput("goto");
		input.setPreferredWidth(4);

		EclipseOptionPane.showInputDialog("gotopage", this, "Enter Page Number", input, "Go To Page");
		// Only numbers from 1 to PAGE_COUNT are accepted: with 5 pages, 3 loads page 3 from the
		// host and 7 shows the error.
		int page = Tools.uniInt(input.getID());
		
		if (page >= 1 && page <= statefulData.PAGE_COUNT)
		{
			displayPage(page, true);
		}
		else
			EclipseOptionPane.showErrorMessage("", this, "Page number should be greater than 0 and less than " + statefulData.PAGE_COUNT);
	}

public void
	nextPageSelected()
	{
		// Loads the neighbouring page from the host; keyPressed checks the page bounds before
		// calling.
		displayPage(currentPage + 1, true);
	}

public void
	previousPageSelected()
	{
		// Same as nextPageSelected, one page back.
		displayPage(currentPage - 1, true);
	}

private void
	nextItem()
	{
		table.clearTable();
		// The as-of field goes into the view-only group, and the customer settings return to their
		// defaults before disableOptions and clearScreen blank the screen.
		addViewOnlyComponent(asof_field);
		xtype = "DEFAULT";
		asof_field.setValue("");
		bt_only = false;
		isShipToOnly = false;
		bt_only_menuitem.setSelected(bt_only);
		selectCriteria = "";
		setTitle("A/R Inquiry");
		// Clearing the customer field and resetting its ID state leaves the pane waiting for a new
		// customer.
		cus_input.clearValue(true);
		cus_input.resetIDFieldState();
		cus_input.requestFocus();
		disableOptions();
		displayContactInfo("", "");
		clearScreen();
		// Labels that clearScreen does not cover are blanked here.
		past_due_lim_lbl.setVisible(false);
		bal_past_lim_lbl.setVisible(false);
		bal_past_lim.setVisible(false);
		past_due_lim.setVisible(false);
		past_due_lim.setText("");
		bal_past_lim.setText("");
		sales_deposit_amt.setText("");
		sales_order_amt.setText("");
		sales_MTD_amt.setText("");
		sales_YTD_amt.setText("");
		direct_deposit_amt.setText("");
		direct_order_amt.setText("");
		direct_MTD_amt.setText("");
		direct_YTD_amt.setText("");
		perc_returned.setText("");
		avg_label.setText("");
		total_avg_amt.setText("");
		high_label.setText("");
		total_high_amt.setText("");
		total_pmt_days.setText("");
		serv_charg_bill.setText("");
		clearCache();
	}

/** Private Members */
private final int REF_NUMBER = 0;                        // Reference #
private final int CUST_PO_NUMBER = 1;                    // Customer P.O. #
private final int OLD_INVOICE_NUMBER = 2;                // Old Invoice #
private final int INV_STAT_DATE = 3;					 // Status Date
/**
 * Customer entry field; its ID is the customer that commands and host calls use.
 */
private InputField cus_input;

/** ELabels for the Summary Info */
private ELabel avg_label;
private ELabel high_label;

private ELabel sales_deposit_amt;
private ELabel sales_order_amt;
private ELabel sales_MTD_amt;
private ELabel sales_YTD_amt;
private ELabel sales_avg_amt;
private ELabel sales_high_amt;

private ELabel direct_deposit_amt;
private ELabel direct_order_amt;
private ELabel direct_MTD_amt;
private ELabel direct_YTD_amt;
private ELabel direct_avg_amt;
private ELabel direct_high_amt;

private ELabel total_deposit_amt;
private ELabel total_order_amt;
private ELabel total_MTD_amt;
private ELabel total_YTD_amt;
private ELabel total_avg_amt;
private ELabel total_high_amt;
private ELabel total_pmt_days;

/** ELabels for the credit info */
private ELabel credit_mngr_field;
private ELabel terms_field;
private ELabel direct_terms_field;
private ELabel cr_limit_field;
private ELabel cr_tmplimit_field;
private ELabel cr_tmplimit_label;
private ELabel avail_label;
private ELabel avail_field;
private ELabel cum_cr_limit_field;
private ELabel cum_cr_limit_label;

/** ELabels for last 2 columns (recent info/totals) */
private ELabelMultiple lst_sale_amt;
private ELabelMultiple lst_pmt_amt;
private ELabelMultiple serv_charg_bill;
private ELabel perc_returned;
private ELabel total_disc_avail;
private ELabel bal_after_disc;
private ELabel bal_past_lim;
private ELabel past_due_lim;
private ELabel bal_past_lim_lbl;
private ELabel past_due_lim_lbl;

private ELabelMultiple prior_amt;
private ELabelMultiple disc_ytd;

private EclipseTable table;
private DefaultViewManager view_mgr;

/** Private menu components */
private JRadioButtonMenuItem six_month_menuitem;
private JRadioButtonMenuItem twelve_month_menuitem;
private JRadioButtonMenuItem all_orders_menuitem;
private JRadioButtonMenuItem open_orders_menuitem;
private ECheckBoxMenuItem bt_only_menuitem;
private EMenuItem chng_curr_menuitem;
private EMenuItem job_information_menu;
private EMenuItem open_orders;

private EMenuItem ar_note;
private EMenuItem reprint;
private EMenuItem mItem;
private EMenuItem printStmt;
private EMenuItem logcall;
private EMenuItem view_order;
private EMenuItem edit_order;
private EMenuItem audit_order;

private EMenuItem search_order;
private EMenuItem goto_page;

private EMenuItem ar_summ;
private EMenuItem ar_ledger;

private EMenuItem ar_hist;

private EMenuItem open_bids;

private EMenuItem activity_based_hist;
private EMenuItem cust_sales_hist;
private EMenuItem cust_pay_pattern;

private EMenuItem cus_maint;
private EMenuItem cust_rank;

private EMenuItem select_criteria;
private EMenuItem clear_select;

private EMenuItem activity_log;

private JMenu view_menu;

/**
 * 1 for the 6-month view, 2 for 12 months; the first index into month_disp_data.
 */
private int month_disp_index = 1;
private EDynArray month_disp_data;

/**
 * Set in the constructor; decides status column editing and the note view-only rule.
 */
private boolean canEditStatus = false;

/**
 * Bill-to only mode, sent to the host as "1" or "" and compared by contentEquals.
 */
private boolean bt_only = false;
/**
 * true for Credit Exposure View, false for All Open Orders View; sent as "1" or "" in argument 13.
 */
private boolean remove_future_orders = true;

private boolean job_inf_multi_mode = false;

private boolean isShipToOnly = false;

private EMenu[] menus;

/**
 * Currency type for host calls: "DEFAULT" until Change Currency sets another ID.
 */
private String xtype;

/**
 * Customer-locale currency format built in getData and used by every formatAmt call.
 */
private NumberFormat formatter;

/**
 * Customer to load when the frame opens, possibly replaced by the remote customer; also compared
 * by contentEquals.
 */
private String initial_cn;
private String default_src = "";

/**
 * Per-page caches of rows and image data, keyed by page number; filled by getData and displayPage,
 * emptied by clearCache.
 */
private Hashtable<Integer, EDynArray> orderInfoCache = new Hashtable<Integer, EDynArray>();
private Hashtable<Integer, EDynArray> imageDataCache = new Hashtable<Integer, EDynArray>();

/**
 * Null until the first successful load.
 */
private StatefulData statefulData;
private int currentPage = 1;

/**
 * Last sort seen by tableSorted; sent to the host and reapplied to each page.
 */
private TableSortDescriptor sort_info = null;

private static final Logger LOGGER = Logger.getLogger(ARInquiry.class);
/**
 * Session used by the note subroutines and released in frameClosed.
 */
private SessionId sid = new SessionId();
private EDynArray partial_auth;
/**
 * Set in shouldShowPane and used as an index into the status bar texts.
 */
private int branch_access = 0;
/**
 * The single history window, reused while it is open.
 */
private ARHistory ARhistoryScr;

private EDynArray selectedBrs;
/**
 * Current selection criteria; "" means no filter.
 */
private String selectCriteria = ""; 

/**
 * Non-modal aging history with one row per aging bucket and one column per month, fetched from
 * JAVA.GET.AR.INQ.HISTORY using the settings handed in by viewARHistory.
 */
protected class 
	ARHistory
	extends ContentPane
	{
		private int monthView;
		private EDynArray tableData;
		private String customerNum;
		private String xtype;
		private String btOnly;
		private EDynArray partialAuth;
		/**
		 * Anchor date; the month columns count back from it.
		 */
		private Calendar now;
		/**
		 * True between frameOpened and windowCloseAllowed; read by isOpen.
		 */
		private boolean isOpened = false;
		
		/**
		 * Default bucket captions; the last entry is the Total row, which setTableData stores
		 * differently.
		 */
		private String[] dataView = {
			"Future", "Current", "31-60", "61-90", "91-120",	"Over 120", "Total"};

		private
			EclipseTable arHistory;

		private final String CLASS_NAME = AbstractAccountInquiry.class.getName();

		public
			ARHistory(int viewMonth, 
				String customerNum, 
				String xtype, 
				String btOnly, 
				EDynArray partialAuth, 
				Calendar Date)
		{
			this.monthView = viewMonth;
			this.customerNum = customerNum;	
			this.xtype = xtype;
			this.btOnly = btOnly;
			this.partialAuth = partialAuth; 
			this.now = Date;
		}

		public void
			refreshData(int viewMonth, 
				String customerNum, 
				String xtype, 
				String btOnly, 
				EDynArray partialAuth, 
				Calendar AsOfDate)
		{
			this.monthView = viewMonth;
			this.customerNum = customerNum;	
			this.xtype = xtype;
			this.btOnly = btOnly;
			this.partialAuth = partialAuth;
			this.now = AsOfDate;
			
			// Title and columns are rebuilt because the month count can change, then the data is
			// fetched again.
			setTitle(getTitle());
			arHistory.setColumns(getColums());
			
			fillInitialData();
		}


/**
 */
		@Override
			public boolean
			hasExternalMenus()
			{
				return false;
			}

/**
 */
		@Override
			public void
			initContent()
			{

				// Bucket names are loaded once into the outer pane's age_labels, then copied over
				// the default captions in order.
				if (ARInquiry.this.age_labels == null)
					try
					{
						ARInquiry.this.age_labels = AbstractAccountInquiry.getAgingBucketNames6Col();
					}
					catch (SessionException e)
					{
						String msg = "Error encountered while calling AR.AGING.BUCKET.NAMES.";
						String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);

						LOGGER.error(msg, e, addlInfo);
					}

				if (ARInquiry.this.age_labels != null)
				{
					int ct = ARInquiry.this.age_labels.dcount();

					for (int i = 0; i < ct; i++)
						dataView[i] = ARInquiry.this.age_labels.get(i + 1).toString();
				}

				setLayout(new BorderLayout(5, 5));

				arHistory = new EclipseTable(getColums());

				// The table allows no new or deleted rows, and its header does not sort.
				arHistory.setNewOk(false);
				arHistory.setDeleteOk(false);
				EclipseTableHeader hed =  (EclipseTableHeader)arHistory.getTableHeader();
				hed.setSortable(false);
				arHistory.setTableHeader(hed);

				add(arHistory.getScrollContainer());
			
			}


		private EclipseTableColumn[] 
		getColums()
		{
			String colsHdrs = "";
			// One caption column plus monthView month columns: for example, 13 columns for the
			// 12-month view.
			EclipseTableColumn[] cols = new EclipseTableColumn[monthView + 1];
			
			EDynArray dates = getDatesToShow();

	    // Left Most column for the aging bucket names
	    cols[0] = TableColumnFactory.createReadOnlyColumn("", /*locked*/ false, /*chars*/ 10);

	    for (int x = 1; x <= dates.dcount() ; x++) 
	    { 
	   	 	colsHdrs = dates.toString(x);
	   	 	cols[x] = TableColumnFactory.createReadOnlyColumn(colsHdrs, /*locked*/ false, /*chars*/ 15);
				
	    }
			
			return cols;
		}


/** {@inheritDoc}
 */
		@Override
			public void
		frameOpened(EclipseFrameEvent evt)
			{
				isOpened = true;
				fillInitialData();
			}

		public boolean
			isOpen()
			{
				return isOpened;
			}
		
/** 
 * windowCloseAllowed
 */
		@Override
			public boolean
			windowCloseAllowed()
			{
				isOpened = false;
				return true;
			}
		
		private void
			setTableData()
			{
				EDynArray tabData = new EDynArray();
				EDynArray tmpT = new EDynArray();
				
				// Each bucket becomes one row. Value 1 is the caption, and month y+1's amount for
				// bucket x+1 is read from tableData attribute y+1, value 1, subvalue x+1. Cells of
				// the last row are nested arrays with the text at subvalues 1 and 3.
				for(int x = 0; x<dataView.length; x++)
				{
					tmpT = new EDynArray();
					if ((x+1) == dataView.length)
					{
						EDynArray tm = new EDynArray();
						tm.set(1,1,1, dataView[x]);
						tm.set(1,1,3, dataView[x]);
						tmpT.set(1,1, tm);
					}
					else
						tmpT.set(1,1, dataView[x]);
					
					for(int y = 0; y<monthView; y++)
					{
						if ((x+1) == dataView.length)
						{
							EDynArray tm = new EDynArray();
							tm.set(1,1,1,formatAmt(tableData.get(y+1,1, (x+1))));
							tm.set(1,1,3,formatAmt(tableData.get(y+1,1, (x+1))));
							tmpT.set(1,y+2, tm);
						}
						else
							tmpT.set(1,y+2, formatAmt(tableData.get(y+1,1, (x+1))));
					}
					
					tabData.set(x+1,tmpT);
				}
				
				arHistory.setData(tabData);
				
			}
		
		
		private void
			fillInitialData()
		{

					// Arguments are 0 customer, 1 currency type, 2 bill-to flag, 3 partial
					// authorization and 4 host-format month dates; argument 5 returns the history.
					tableData = new EDynArray();
					EclipseSubroutine sub = new EclipseSubroutine("JAVA.GET.AR.INQ.HISTORY", 7);
					sub.setArg(0, customerNum);
					sub.setArg(1, xtype);
					sub.setArg(2, btOnly);
					sub.setArg(3, partialAuth);
					
					sub.setArg(4, getEclipseDate());
					try
						{
							sub.call();
							
						tableData = new EDynArray(sub.getArg(5));
							
						setTableData();
						
						}
					catch (SessionException e)
						{
							// On failure the table keeps its previous rows.
							LOGGER.error("Failed to complete call to subroutine JAVA.GET.AR.INQ.HISTORY.", e);
						}

		}
		
		
/** 
 * getTitle
 */
		@Override
			public String
			getTitle()
			{
				return "A/R History for the last " + monthView + " Months";
			}
		
		private EDynArray
			getEclipseDate()
			{
				// Dates run back from the anchor one month per entry: with monthView 6, entries 1
				// to 6 hold the anchor and the anchor minus 1 to 5 months. Each step clones the
				// anchor again, so offsets never accumulate.
				EDynArray dates = new EDynArray();
				Calendar localNow = (Calendar)now.clone();
				for(int x = 1; x<= monthView; x++)
				{
					dates.set(x, ToolsDateTime.convertDateJavaToEclipse(new Date(localNow.getTimeInMillis())));
					localNow = (Calendar)now.clone();
					localNow.add(Calendar.MONTH, -1 * x);
				}
				
				return dates;
			}
		
		private EDynArray
			getDatesToShow()
			{
				// Same month sequence as getEclipseDate, formatted MM/dd/yy for the column
				// headers.
				EDynArray dates = new EDynArray();
				Calendar localNow = (Calendar)now.clone();
			String dt = "";
				SimpleDateFormat sdt = new SimpleDateFormat("MM/dd/yy");
				for(int x = 1; x<= monthView; x++)
				{
					dt = "";
					dt = sdt.format(localNow.getTime());
					
					dates.set(x, dt);

					localNow =(Calendar)now.clone();
					localNow.add(Calendar.MONTH, -1 * x);
					
				}
				
				return dates;
			}
		
		
	}

/**
 * Paging state returned by getData and sent back unchanged by displayPage: key list, totals,
 * currency type and page count.
 */
protected class 
	StatefulData 
{
	public EDynArray DTIDS;
	public EDynArray TOTS;
	public String XTYPE;
	public int PAGE_COUNT;

	public 
		StatefulData() 
		{
			DTIDS = new EDynArray();
			TOTS = new EDynArray();
			XTYPE = "";
			PAGE_COUNT = 0;
		}
}
	
	
/**
 * Label that shows two values around a separator with single spaces; separator "/" with "10.00"
 * and "2.00" shows "10.00 / 2.00".
 */
protected class 
	ELabelMultiple 
	extends ELabel 
{
	private String separator;

public 
	ELabelMultiple(String helpID, String separator, int aling) 
	{
		super(helpID, "", aling);

		this.separator = separator;
	}

public 
	ELabelMultiple(String helpID, String separator) 
	{
		super(helpID);

		this.separator = separator;
	}

public void
	setText(String left, String right) 
	{
		super.setText(left + " " + separator + " " + right);
	}
}
	 
@Override
public void
	frameClosed(EclipseFrameEvent evt)
	{
		// Releases the session used by the note subroutines once the window has closed.
		sid.release();
	}

/**
 * Cell editor for both note columns: it opens the note dialog instead of editing text in place,
 * and reports the note back as its value.
 */
private class 
	DetailNoteCellEditor 
	extends DefaultCellEditor
	{
    private int row;
    private String value;

	public 
    DetailNoteCellEditor() 
    {
   	 	// Read-only placeholder shown while the dialog is open.
   	 	super(new JTextField("Editing..."));

   	 	((JTextField)editorComponent).setEditable(false);
    }

		@Override
		public Component 
		getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) 
		{
    	// Remembers the row so getCellEditorValue can re-read the note after the dialog saves it.
    	this.row = row;
    	this.value = (String)value; 

   	 	return editorComponent; 
		}

@Override
public Object 
	getCellEditorValue() 
	{
   	 	refreshCellEditorValue();

   	 	return value; 
	}

public void 
	refreshCellEditorValue() 
	{
		// Column 12 holds the note text set by editDetailNotes; a null read keeps the earlier
		// value.
		String newNotesValue = table.getIDValueAt(row, 12);
		if (newNotesValue != null)
			value = newNotesValue;
	}	
	
@Override
public boolean 
	isCellEditable(EventObject evt) 
	{
		boolean mouseCellEvent = false;
			
    if (evt instanceof MouseEvent) 
    {
       int mouseValue = ((MouseEvent) evt).getID();
       
       // A mouse press, release or click, or an ActionEvent with command "Detail Notes", starts
       // editing; any other event does not.
       if (mouseValue == MouseEvent.MOUSE_PRESSED || mouseValue == MouseEvent.MOUSE_RELEASED || mouseValue == MouseEvent.MOUSE_CLICKED)
       	mouseCellEvent = true;
    }
    
    boolean actionCellEvent = evt instanceof ActionEvent && ((ActionEvent) evt).getActionCommand().equals("Detail Notes");

    return mouseCellEvent || actionCellEvent;
	}

@Override
public boolean 
	shouldSelectCell(EventObject evt) 
	{
    if (isCellEditable(evt)) 
    {
  		// The dialog runs through EclipseThreadWorker for this pane. When it returns, its note
  		// becomes the value and editing is stopped so the table takes it.
  		new EclipseThreadWorker() 
  		{
    		@Override
    		protected Void run() 
    		{
					DetailNoteCellEditor.this.value = editDetailNotes();
 
			    DetailNoteCellEditor.this.fireEditingStopped();
			    
			    return null;
    		}
  		}.runWithContentPane(ARInquiry.this);

    }

		// Returns true, so the cell is still selected whether or not the dialog opened.
		return true;
	}
}
}
