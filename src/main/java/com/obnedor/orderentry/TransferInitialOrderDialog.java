package com.obnedor.orderentry;

import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.GLAuto;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.OrderTransferInput;
import com.obnedor.inputs.PostOrderIDValidation;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.util.StringUtils;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * Dialog that prompts the for any initial information that may be needed when
 * entering a new transfer.
 */
public class TransferInitialOrderDialog 
extends ContentPane
implements ActionListener, InputChangeListener {	

	/**
	 *  The ok button on this screen
	 */
	protected EButton ok_button;
	
	/**
	 *  The cancel button on this screen
	 */
	protected EButton cancel_button;
	
	/**
	 *  The InputField for selecting the branch from which to ship.
	 */
	protected OrderTransferInput from_branch_input;
	
	/**
	 *  The InputField for selecting the branch to which to transfer.
	 */
	protected OrderTransferInput to_branch_input;
	
	/**
	 *  The InputField for entering the order number off a paper copy when
	 *  processing the order again.
	 */
	protected InputField post_order_id_input;
	
	/**
	 *  The ID of the order that was selected.
	 */
	protected String oid;
	
	/**
	 *  The ID of the branch that there transfer is to be shipped from.
	 */
	protected String ship_br;

	/**
	 *  The ID of the branch that there transfer is to be sent to.
	 */
	protected String recv_br;
	
	/**
	 *  The branch's customer # from the BT on the order.
	 */
	protected String bt_cn;

	/**
	 *  The branch's customer # from the ST on the order.
	 */
	protected String st_cn;
	
	/**
	 *  The date input field on this screen.  This will be protected for 
	 *  existing orders and will be visible but enterable for new orders
	 */
	protected DateInput required_input;

	/**
	 * Flag set when CONTROL AUTH.BRANCH.TRANSFER is not enabled.  If this flag
	 * is set, then no branch authorization is active.  
	 */
	protected boolean ignore_auth;
	
	/**
	 *  flag used to determine if this dialog is being loaded for post order entry
	 */
	protected boolean post_entry = false;
	
	/**
	 * Default constructor.
	 */
	public TransferInitialOrderDialog() {
	}
	
	/**
	 * Creates a new initial orderDialog
	 */
	public TransferInitialOrderDialog(boolean post_entry) {
		this.post_entry = post_entry;
	}

	/**
	 * Responds to ok and cancel pushed on this form
	 */
	public void actionPerformed(ActionEvent ev) {
		// Both buttons fire this listener, so the source is compared to tell them apart; any other
		// source is ignored.
		Component src = (Component) ev.getSource();
		
		if (src.equals(ok_button)) {
			
			if (validateData()) {
				closeWindow();
			}
			
		} else if (src.equals(cancel_button)) {
			// The return value is set before validating, because validateData and
			// windowCloseAllowed pass at once when it is CANCEL_OPTION; that lets cancel always
			// close.
			setReturnValue(CANCEL_OPTION);
			
			if (validateData()) {
				closeWindow();
			}
		}
	}

	public boolean windowCloseAllowed() {
		
		// Cancel must always be allowed to close, whatever state the inputs are in.
		if (getReturnValue().equals(CANCEL_OPTION)) {
			return true;
		}
		
		// If the order number input exists and it is empty, then a new order
		// should be create.  Close the window and set the custom return string
		// to be 'CANCEL'
		if (post_order_id_input != null && post_order_id_input.getID().equals("")) {
			// An empty order number in post entry is reported back as CANCEL_OPTION, so callers
			// treat it as "create a new order" and skip the other checks.
			setReturnValue(CANCEL_OPTION);
			return true;
		}
		
		// All three must be set before closing; getBT and getST stay null until a LEDGER read or a
		// transfer selection fills them.
		if ((getOID() == null) || (getBT() == null) || (getST() == null)) {
			return false;
		}
		
		// Check to make sure that the required date has been input
		if (getRequiredDate().equals("")) {
			EclipseOptionPane.showErrorMessage("Valid Branch", this, "A valid order or branch must be selected.");
			return false;
		}
		
		// The closed G/L period check applies only in post entry, where the required date can be
		// back-dated.
		if (post_entry) {
			return checkRequiredDate();
		} else {
			return true;
		}
	}
	
	/**
	 * Validates the data so far entered into the screen.
	 * 
	 * @return Returns true if the data is valid.  False if the data is invalid.
	 */
	private boolean validateData() {
		// This mirrors windowCloseAllowed but shows no message, so calling it to decide on a close
		// stays silent when the data is incomplete.
		if (getReturnValue().equals(CANCEL_OPTION)) {
			return true;
		}
		
		if ((getOID() == null) || (getBT() == null) || (getST() == null)) {
			return false;
		}
		
		// Check to make sure that the required date has been input
		if (getRequiredDate().equals("")) {
			return false;
		}
		
		if (post_entry) {
			return checkRequiredDate();
		} else {
			return true;
		}
	}
	
	private void doNewFromBranch(String new_id) {
		// The numeric part of a transfer id starts at position 4; its length comes from control
		// field 67 minus 3. For example, a field value of 10 gives a 7-character slice.
		int tBranchLength = Tools.uniInt(Common.getField(67)) - 3;
		String tBranch = Tools.subString(4, tBranchLength, new_id);
		
		// Only an id that starts with "T" and has a numeric body is treated as an existing
		// transfer order; anything else is handled as a branch.
		if (new_id.startsWith("T") && !tBranch.equals("") && Tools.isNumeric(tBranch)) {
			// The LEDGER key is the part before the first ".", so any suffix after a dot is
			// dropped.
			EDynArray led = Tools.readRecord("LEDGER", Tools.field(new_id, ".", 1));
			
			if (led != null) {
				// Set the BT and ST customer number
				bt_cn = led.toString(1, 1);
				st_cn = led.toString(5, 1);
				
				// Set the selected order
				setOID(new_id);
				
				// Set the selected branches
				ship_br = led.toString(2, 1, 2);
				recv_br = led.toString(2, 2, 2);
				
				to_branch_input.setValue(recv_br);
				// Set the required date to the date on the LEDGER
				required_input.setID(led.toString(9, 2));
				
				// A fully read existing order closes the dialog right away when its data passes
				// validation.
				if (validateData()) {
					closeWindow();
				}
				// This return keeps the branch-selection logic below from overwriting the OID just
				// set from the LEDGER.
				return;
			} else {
				// If the record could not be opened, then the ID is invalid.  Return
				// to the dialog to answer the question again.
				to_branch_input.requestFocus();
			}
		} 
		
		// The from input may itself resolve to an order id; when it does not, it returns "", which
		// clears the OID and disables OK.
		setOID(from_branch_input.getOID());
		
		// If the from input returned an order id, the to branch is not needed.
		if (!from_branch_input.getOID().equals("")) {
			to_branch_input.setEnabled(false);
			to_branch_input.setValue("");
		} else {
			// Set the ship branch to the input id
			ship_br = new_id;
			to_branch_input.setEnabled(true);
			to_branch_input.requestFocus();
		}			
	}
	
	/**
	 * Occurs whenever one of the inputs has its value changed
	 */
	public void inputValueChanged(InputChangeEvent ev) {
		Object src = ev.getSource();
		String new_id = ev.getNewID();
		
		if (src.equals(from_branch_input)) {
			doNewFromBranch(new_id);
		} else if (src.equals(to_branch_input)) {
			// Picking the same branch for both ends is rejected, except when either side shows
			// "ALL".
			if (from_branch_input.getID().equals(to_branch_input.getID()) && 
					!from_branch_input.getDisplayString().equals("ALL") &&
					!to_branch_input.getDisplayString().equals("ALL")) {
				EclipseOptionPane.showErrorMessage("Same Branch", this, "The Ship From and Ship To must be different branches.");
				to_branch_input.requestFocus();
				return;
			}
			
			if (post_entry) {
				// The order number becomes enterable only after a valid Ship To is picked.
				post_order_id_input.setEnabled(true);
			}
			
			// The receive branch is stored before the lookup, because selectOpenTransfers may
			// close the window at once.
			recv_br = ev.getNewID();
			selectOpenTransfers();
		
		} else if (src.equals(post_order_id_input)) {
			setOID(post_order_id_input.getID());	// Get the new ID
			required_input.setEnabled(true);
			required_input.requestFocus();
		} else if (src.equals(required_input)) {
			checkRequiredDate();
		}
	}
	
	/**
	 * Validation code to verify that the required date is not in a closed
	 * G/L accounting period. 
	 * 
	 * @return True if required date validation passes.  False otherwise.
	 */
	private boolean checkRequiredDate() {
		String gl_close_date = GLAuto.getGLCloseDate('T');
		// A blank required date or no G/L close date means there is nothing to compare, so the
		// check passes.
		if (StringUtils.isEmpty(required_input.getID()) ||
				StringUtils.isEmpty(gl_close_date)) {
			return true;
		}
		
		int eGLClosedDate = Tools.uniInt(gl_close_date);
		
		int eReqDate = Tools.uniInt(required_input.getID());
		
		// Both values must be positive; a date on or before the close date falls in a closed
		// period. For example, a close of 18000 rejects 18000 and 17999 but allows 18001.
		if ((eGLClosedDate > 0) && (eReqDate > 0) && (eReqDate <= eGLClosedDate)) {
			
			// error: required date is in a closed 'G/L' accounting period.
			String err_msg = "Required Date is in a Closed G/L Accounting Period.";
			EclipseOptionPane.showErrorMessage("Closed G/L", this, err_msg);
			required_input.requestFocus();
			return false;
		} 
		
		return true;
	}

	/**
	 * Pressed when a new branch transfer is selected.  
	 */
	protected void selectOpenTransfers() {
	
		try {
			String id = openTransferSelectDialog(true);
			
			// A null or empty selection, or no open transfers, clears the whole screen back to
			// Ship From.
			if ((id == null) || (id.equals(""))) {
				resetScreen();
				return;
			}
			
			// Set the selected order id from the dialog return selection
			setOID(id);
			
			// For new orders only the OK button should be used.  Select it.
			// *** Note: Since this is for a new item, the ok button should be enabled
			//           by this point.  
			if (required_input.isEnabled() && oid.equalsIgnoreCase("NEW") && (!post_entry)) {
				ok_button.setEnabled(true);		// Just being sure...
				ok_button.requestFocus();
				return;
			}
			
			// Close the dialog if the selection is complete.
			if (validateData()) {
				closeWindow();
			}
		} catch (Exception e) {
			String msg = "Error encountered while selecting the open transfers.";
			String addlInfo  = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			
			LOGGER.error(msg, e, addlInfo);
		}
	}
	
	/**
	 * Displays the open transfer select dialog so that they may choose an 
	 * existing valid for the selected ship from and ship to branches.
	 * 
	 * @param getData Flag used to determine if the select dialog should check 
	 * 				 and get the new transfers or look up the last ones 
	 * 				 requested.
	 * 
	 * @return the id of an item
	 */
	public String openTransferSelectDialog(boolean getData) {
		orderDialogData data = null;
		String last_oid = null;
		
		if (getData) {
			data = getNewTransferSelectData();
		} else {
			
			// Pull up the open transfer data from the last routine call
			data = (orderDialogData)StaticDataManager.getData(LAST_OPEN_TRNS_DIALOG_KEY);
			last_oid = (String)StaticDataManager.getData("TRANS.LAST.ID");			
		}
		
		// Check to make sure that something was returned from the data selection routine
		if ((data == null) || (data.ids.dcount(1) == 0)) {
			return null;
		}
		
		// Display the headings for the table
		String headings = "Transfer #,From Br,To Br,Ship Date,Receive Date".replace(',', '\u00fd');
		
		EDynArray heading_info = new EDynArray(headings);
		
		// Display the selection dialog
		MenuTableDialog dialog = new MenuTableDialog(this, 
					"Open Transfers", heading_info, data.disp_values, data.ids);
		
		// Select the last clicked on row if one exists.
		if ((last_oid != null) && (!last_oid.equals(""))) {
			dialog.selectId(last_oid);
		}
		
		dialog.showDialog();
		
		// Set the selected id
		String id = dialog.getSelectedID();
		
		if (getData) {
			// Remove the new IDs from the open transfer lists and cache them.
			int pos = data.ids.locate("New", 1, 1);
			
			if (pos > 0) {
				data.ids.delete(1, pos);
				data.disp_values.delete(1, pos);
			}
			
			StaticDataManager.setData(LAST_OPEN_TRNS_DIALOG_KEY, data, true, false);
		
		}
		// When "New" is picked for post entry, the order number must be entered.
		if ((id.equals("New")) && (post_entry)) {
			post_order_id_input.setEnabled(true);
			post_order_id_input.requestFocus();
		} else {							
			// No selection was made.
			if (id.length() == 0) {
				return "";
			}
			
			// Picking an existing transfer or a non-post "New" turns post entry off, so later
			// checks skip the G/L date test and isNewItem no longer forces true.
			post_entry = false;

			// With no date from the lookup, today is the default and can be edited; a date from
			// the lookup is fixed.
			if (data.required_date.equals("")) {
				required_input.setDate(Calendar.getInstance().getTime());
				required_input.setEnabled(true);
			} else {
				required_input.setDate(data.required_date);
				required_input.setEnabled(false);
			}
		}
		
		// Get the BT and ST customer from the cached request ids.
		bt_cn = data.bt_cn;
		st_cn = data.st_cn;
		
		return id;
	}
	
	public orderDialogData getNewTransferSelectData() {
		try {
			// Check to see if any open transfers exist between the selected from and to branches
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.OE.GET.XFERS", 7);
			
			// Pass the to and from branches to JAVA.OE.GET.XFERS.
			sbr.setArg(0, to_branch_input.getID());
			sbr.setArg(1, from_branch_input.getID());
			sbr.call();
			
			orderDialogData data = new orderDialogData();
			
			data.disp_values = new EDynArray(sbr.getArg(2));
			data.ids = new EDynArray(sbr.getArg(3));
			data.bt_cn = sbr.getArg(4);
			data.st_cn = sbr.getArg(5);
			String freight_code = sbr.getArg(6);
			
			// Argument 6 is used as the required date in spite of the local variable's name.
			data.required_date = freight_code;
			
			return data;
		} catch (Exception e) {
			String msg = "Error encountered while calling JAVA.OE.GET.XFERS.";
			String addlInfo  = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			
			LOGGER.error(msg, e, addlInfo);
			// Null makes openTransferSelectDialog return null, which resets the screen.
			return null;
		}
	}
	
	/**
	 * Returns true if the item selected is a new and okay to proceed 
	 * with entering data.
	 */
	public boolean isNewItem() {
		// This throws if no OID has been set yet, because oid is still null.
		return oid.equalsIgnoreCase("NEW") || post_entry;
	}
	
	/**
	 * Sets the OID variable and enables the OK button for an existing order.
	 * 
	 * @param value The value of the ID to proceed with.
	 */
	private void setOID(String value) {
		oid = value;
		
		// This has made it this far.  Enable the OK button
		ok_button.setEnabled(((oid != null) && (!oid.equals("")) && (!oid.equalsIgnoreCase("NEW"))));
	}

	/**
	 * Return the OID that was selected
	 */
	public String getOID() {
		return oid;
	}	
	
	/**
	 * Returns that selected GEN value by this screen/form.  Always returns one.
	 */
	public int getGen() {
		return 1;
	}

	/**
	 * This method will return the BT branch's customer number that was gathered
	 * from the selected existing order or created new order.
	 * 
	 * @return The customer number from the selected/created order of the selected
	 * 		   branch BT.
	 */
	public String getBT() {
		return bt_cn;
	}
	
	/**
	 * This method will return the ST branch's customer number that was gathered 
	 * from the selected existing order or created new order.
	 * 
	 * @return The customer number from the selected/created order of the selected
	 * 		   branch ST.
	 */
	public String getST() {
		return st_cn;
	}
	
	/**
	 * This method will return the selected branch that this transfer order should
	 * be shipped from.
	 * 
	 * @return The id of the branch to ship from.
	 */
	public String getShipBranch() {
		return ship_br;
	}
	
	/**
	 * This method will return the selected branch that this transfer order should
	 * be shipped to.
	 * 
	 * @return The id of the branch to ship to.
	 */
	public String getReceiveBranch() {
		return recv_br;
	}
	
	/**
	 * This method will return the date that this order is required.
	 * 
	 * @return The date when this order is required.
	 */
	public String getRequiredDate() {
		return required_input.getID();
	}
	
	/**
	 * Clears the inputs and selections on this screen.
	 */
	public void resetScreen() {
		from_branch_input.setValue("");
		to_branch_input.setValue("");
		required_input.setValue("");

		required_input.setEnabled(false);
		to_branch_input.setEnabled(false);
		
		from_branch_input.requestFocus();
		ok_button.setEnabled(false);
		
		bt_cn = null;
		st_cn = null;
	}
	
	/**
	 * Builds the initial order entry screen.
	 */
	public void initContent() {
		
		// Initialize the layout of the dialog
		setLayout(new BorderLayout());
		
		// The result is read once here and passed to both branch inputs.
		ignore_auth = checkBranchAuth();
		
		// Create the options branch input object
		from_branch_input = new OrderTransferInput("from_branch", true, ignore_auth);

		// Create the to branch input.
		to_branch_input = new OrderTransferInput("to_branch", false, ignore_auth);
		to_branch_input.setEnabled(false);
		
		// Create the order number input
		if (post_entry) {
			// The validation is built with the from branch id at creation time, before any branch
			// is picked.
			post_order_id_input = new InputField("postOrderID", new PostOrderIDValidation("T", from_branch_input.getID()), 10, true);
			post_order_id_input.addInputChangeListener(this);
			post_order_id_input.setEnabled(false);
		}
		
		// Create the required date input.  It will always be visible but only
		// be enabled when a new order is accessed.
		
		required_input = new DateInput("");
		required_input.setHelpID("required");
		required_input.setEnabled(false);
		
		if (post_entry) {
			// The date listener is added only in post entry, because only then does a date change
			// run the G/L check.
			required_input.addInputChangeListener(this);
		}
		
		from_branch_input.setPreferredWidth(20);
		
		from_branch_input.addInputChangeListener(this);
		to_branch_input.addInputChangeListener(this);
		
		// Create the input panel and add the forms necessary components.
		InputPanel ip = new InputPanel();
		
		ip.add("Ship From", from_branch_input);
		ip.add("Ship To", to_branch_input);
		if (post_entry) {
			ip.add("Order Number", post_order_id_input);
		}
		ip.add("Required Date", required_input);
			
		// Create the ok and selection panel
		JPanel buttons = new JPanel();		
		
		// Create the ok and cancel buttons.
		ok_button = new EButton("", "OK");
		ok_button.setEnabled(false);
		cancel_button = new EButton("", "Cancel");
		
		ok_button.addActionListener(this);
		cancel_button.addActionListener(this);
		
		ok_button.setMnemonic('O');
		cancel_button.setMnemonic('C');
		
		buttons.add(ok_button);
		buttons.add(cancel_button);
		
		// Add the component panels and the title to this dialog. 				
		add(ip, BorderLayout.NORTH);
		add(buttons, BorderLayout.SOUTH);
		setTitle("Initial Order Entry");
	
		// Mapping actions for shortcuts
		ActionMap amap = getActionMap();
		
		// Add bindings so the keys work while focus is inside this pane
		InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		
		amap.put("f12-action", new AbstractAction() {
		
			/**
			 * Responds to the shortcut key binding 
			 */
			public void actionPerformed(ActionEvent e) {
				setReturnValue(CANCEL_OPTION);
				
				if (validateData()) {
					closeWindow();
				}
			}
		});
	
		// The true argument binds to key release, so F12 cancels after the key comes up.
		imap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0, true), "f12-action");
	}
	
	/**
	 * Returns if the branch auth is ignored.  Used to only set the flag once
	 * depending on this value.  True if the CONTROL AUTH.BRANCH.TRANSFER
	 * value is not set.  False otherwise.
	 */
	private boolean checkBranchAuth() {
			
		boolean ignore_auth = false;
		
		// Determine if the branch transfer authorization is set.  If it is not set,
		// then the auth module is ignored.  If it is set, it is honored.
		boolean respect_auth = Tools.uniBoolean(Tools.readRecord("CONTROL", "AUTH.BRANCH.TRANSFER", 1));
		
		if (!respect_auth) {
			ignore_auth = true;
		}
		
		return ignore_auth;
	}
	
	/**
	 * Internal class used to store the dialog values returned from one
	 * JAVA.OE.GET.XFERS call so they can be cached.
	 */
	protected class orderDialogData {
		public EDynArray disp_values;
		public EDynArray ids;
		
		public String bt_cn;
		public String st_cn;
		
		public String required_date;
		
		/**
		 *  Default constructor.  Does nothing.
		 */
		public orderDialogData() {
			
		}
	}
	
	//*******************************************************************************************
	//*********************************** Static Variables ************************************** 
	//*******************************************************************************************
	
	/**
	 *  Return value used when the dialog is canceled.
	 */
	public static final String CANCEL_OPTION = "CANCEL";
	
	/**
	 * Key used to store the last open transfers dialog information for this type
	 * of this dialog.
	 */
	private static final String LAST_OPEN_TRNS_DIALOG_KEY = "TRANS.LAST.ID.LIST";

	//*******************************************************************************************
	//*************************************** Standard Logger ************************************* 
	//*******************************************************************************************
	private static final String CLASS_NAME = TransferInitialOrderDialog.class.getName();
	private static final Logger LOGGER = Logger.getLogger(TransferInitialOrderDialog.CLASS_NAME);
}
