/*
 * Swing screen for maintaining job bids. Typing a job name loads the job through the
 * JOB.BID.GET.DATA subroutine, which fills the header fields and the customer and vendor grids,
 * and edits go back through JOB.BID.UPDATE.DATA. Each customer grid row carries additional data
 * (bids, note, contacts, decision maker) that the detail panel, contact grid and bid grid read and
 * write; buildJobData flattens it into the job record on save. The changed flag marks unsaved
 * edits. customerHasFocus, set by the grids' focus listeners, tells the shared table handler which
 * grid an edit came from. initContent builds the components, frameOpened clears and locks them,
 * and the fields unlock only after a job loads or a new one is saved.
 */
package com.obnedor.maintenance;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseCollapsiblePane;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.LabelBorder;
import com.obnedor.Tools;
import com.obnedor.files.AddressInformation;
import com.obnedor.files.Ledger;
import com.obnedor.inputs.AddressInputArea;
import com.obnedor.inputs.ContactValidation;
import com.obnedor.inputs.ControlValidation;
import com.obnedor.inputs.CustomerValidation;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.TextAreaInput;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.ZipCodeValidator;
import com.obnedor.inputs.ZipcodeInputField;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.contact.ContactMaint;
import com.obnedor.maintenance.entity.CustomerMaint;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.StandardCopyBid;
import com.obnedor.orderentry.opportunity.OpportunityMaintenance;
import com.obnedor.table.ContactTable;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableView;
import com.intuit.dms.client.uif.threading.ApplicationThreadPool;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * One instance listens to every field and table it registers in setInputs and the create methods.
 * All of its working state lives in the fields declared at the end of the class.
 */
public class JobBidMaintenance extends ContentPane
	implements
		InputChangeListener,
		TableInputChangeListener {

	public JobBidMaintenance() {
		// Delegates with editing allowed and an empty job ID.
		this(false, "");
	}

	public JobBidMaintenance(boolean vonly) {
		this(vonly, "");
	}
	/**
	 * Creates a new EclipseFrame for editing a job bid.
	 */
	public JobBidMaintenance(boolean vonly, String id) {
		super("Job Bid Maintenance");
		// A null ID becomes an empty string because the rest of the class calls isEmpty and equals
		// on jobID without null checks.
		if (id == null)
			id = "";
		jobID = id;
		origJobData = new EDynArray();
		changed = false;
		// origViewOnly is the mode clearDisplay returns to. viewOnly is the working mode, which
		// getJobData may replace with the mode the server grants.
		origViewOnly = vonly;
		viewOnly = origViewOnly;
	}

	//-------------------------------------------------------------
	// ContentPane Methods
	//-------------------------------------------------------------

	/**
	 * Doing an initial setup for the maintenance frame.
	 * Create the components.
	 */
	@Override
	public void initContent() {
		// Create the menus
		createMenus();

		// Setup the content pane
		this.setLayout(new BorderLayout());
		// createMainPane must run before anything touches the inputs, because setInputs, called
		// from it, creates every field and table. The status bar labels come from createStatusBar;
		// clearDisplay first needs them when frameOpened runs.
		this.add(createMainPane(), BorderLayout.CENTER);
		this.add(createStatusBar(), BorderLayout.SOUTH);
	}

	/**
	 * When the dialog is opened, setup the items to be disabled when view only.
	 */
	@Override
	public void frameOpened(EclipseFrameEvent e){
		// Resetting here rather than in the constructor relies on initContent having built every
		// component. The header stays locked until a job is looked up or created.
		clearDisplay();
		setEditableFields(false);
	}
	//-------------------------------------------------------------
	// Listener Methods
	//-------------------------------------------------------------

	/**
	 * Listen for changes on the job fields and the customer detail inputs.
	 * @param evt
	 */
	@Override
	public void inputValueChanged(InputChangeEvent evt) {
		Object src = evt.getSource();
		String newID = evt.getNewID();
		String oldID = evt.getOldID();
		String newDisplay;
		// The selected customer row is read once, before branching, as the target for decision
		// maker and note edits. Only the branch that matches the source runs, so the decision
		// maker, note and View All inputs never reach the generic ID comparison at the end. Those
		// inputs set changed only inside their own branches.
		int cusRow = customerTable.getSelectedRow(); // Used to store data.

		// main job fields
		if (src == jobNameField){
			// getJobData returns true on failure, so jobError false means the lookup ran. An empty
			// job ID with no error message also lands here and unlocks the fields.
			boolean jobError = getJobData(newID);
			if (!jobError){
				displayStatusBar();
				setEditableFields(true);
			} else {
				// On failure the previous name is restored and focus stays on the field, so the
				// header still names the job that was loaded before.
				jobNameField.setValue(oldID);
				jobNameField.requestFocus();
			}
		} else if (src == customerDecisionMakerField){
			// Both the ID and the display must be non-empty, so clearing the field leaves the
			// stored decision maker of the row untouched.
			newDisplay = evt.getNewDisplayString();
			if (!newID.isEmpty() && !newDisplay.isEmpty()){
				newDisplay = getContactName( newID, newDisplay );
				customerDecisionMakerField.setDisplayString(newDisplay);
				String val = newID + "\u00fc" + newDisplay;
				customerTable.setAdditionalData(ADDL_DEC_MKR, val, cusRow);
				changed = true;
			}
		} else if (src == customerNoteText){
			newID = newID.replace('\u00fd', '\u00fc');
			customerTable.setAdditionalData(ADDL_CUS_NOTE, newID, cusRow);
			changed = true;
		} else if (src == viewAll) {
			// Toggling View All only changes what the bid grid shows, so it does not set changed.
			viewAllBids();
		} else if (!newID.equals(oldID))
			changed = true;
	}

	@Override
	public void inputValueChanged(TableInputChangeEvent evt) {
		// Table edits from both the customer and the contact grid arrive here. customerHasFocus
		// decides which grid the row and column refer to.
		int row = evt.getRow();
		int col = evt.getColumn();
		String newID = evt.getNewID();
		String oldID = evt.getOldID();
		String newDisplay = evt.getNewDisplayString();
		String oldDisplay = evt.getOldDisplayString();
		String newVal;
		String oldVal;

		if (customerHasFocus){
			// check for delete action
			if (newDisplay.trim().isEmpty()){
				oldVal = oldID + "\u00fc" + oldDisplay;
				customerTable.setValueAtAbsolute(oldVal, row, col, false);
			} else if (!newID.equals(oldID)){
				// check for duplicate customer on grid
				if (checkNewCustomer(row, newID))
					changed = true;
				else {
					// A duplicate typed into a fresh row (empty old ID) removes that row; on an
					// existing row the previous customer is restored. Example: C1 is on row 0 and
					// C1 is typed on new row 2, so the message says row 1 and row 2 is deleted.
					if (oldID.isEmpty()){
						customerTable.deleteRow(row);
					} else {
						oldVal = oldID + "\u00fc" + oldDisplay;
						customerTable.setValueAtAbsolute(oldVal, row, col, false);
					}
				}
			}
		} else { // contact grid has focus
			// cusRow names the customer whose contact list the contact grid mirrors; accepted
			// edits are copied back into that row's additional data.
			int cusRow = customerTable.getSelectedRow(); // for adding items to the customer table
			// Only the Contacts column is handled; a change in any other column is ignored.
			if (col ==  contactTable.getColumnModel().getColumnIndex(CONTACTS)) {
				// check for delete action
				if (newDisplay.trim().isEmpty()){
					oldVal = oldID + "\u00fc" + oldDisplay;
					contactTable.setValueAtAbsolute(oldVal, row, col, false);
				} else if (!newID.equals(oldID)){
					// check for duplicate contact on grid
					if (checkNewContact(cusRow, row, newID, newDisplay)){
						newDisplay = getContactName( newID, newDisplay );
						newVal = newID + "\u00fc" + newDisplay;
						contactTable.setValueAtAbsolute(newVal, row, col, false);
						String contacts = contactTable.getData().toString().replace('\u00fe', '\u00fd');
						customerTable.setAdditionalData(ADDL_CONTACT, contacts, cusRow);
						changed = true;
					} else {
						// Same recovery as for customers: a duplicate on a fresh row deletes the
						// row, otherwise the old contact is written back.
						if (oldID.isEmpty()){
							contactTable.deleteRow(row);
						} else {
							oldVal = oldID + "\u00fc" + oldDisplay;
							contactTable.setValueAtAbsolute(oldVal, row, col, false);
						}
					}
				}
			}
		}
	}

	protected boolean checkNewCustomer(int currentRow, String newID) {
		// Checks every customer row except currentRow for an equal column-0 ID. The first clash
		// shows its display value and a 1-based row number and returns false. An empty grid or a
		// unique ID returns true.
		int cnt = customerTable.getRowCount();
		int displayRow;
		for (int row = 0; row < cnt; row++) {
			// don't compare to current row
			if (row == currentRow)
				continue;
			if (newID.equals(customerTable.getIDValueAtAbsolute(row, 0).toString())){
				displayRow = row+1;
				EclipseOptionPane.showErrorMessage("checkContact", this, "Contact " +
						customerTable.getDisplayValueAtAbsolute(row, 0) +
						" already on row " + displayRow + ".");
				return false;
			}
		}
		return true;
	}

	protected boolean checkNewContact(int cusRow, int currentRow, String newID, String newDisplay) {
		// Compares newID with the first subvalue of each value in the selected customer's stored
		// contact list, not with the grid cells, and skips the index equal to currentRow. Example:
		// stored IDs are C1 and C2, and C2 is typed on grid row 0. Index 0 is skipped, index 1
		// reads position 2, matches, and the message reports row 2.
		EDynArray contacts = customerTable.getAdditionalData(ADDL_CONTACT, cusRow);
		int cnt = contacts.dcount(1);
		int dispRow;
		for (int row = 0; row <= cnt; row++) {
			// don't compare to current row
			if (row == currentRow)
				continue;
			if (newID.equals(contacts.get(1, row+1, 1).toString())){
				dispRow = row+1;
				newDisplay = getContactName( newID, newDisplay );
				EclipseOptionPane.showErrorMessage("checkContact", this, "Contact " +
						newDisplay + " already on row " + dispRow + ".");
				return false;
			}
		}
		return true;
	}

	protected String getContactName( String id, String name ) {
		// Builds a name from CONTACT record fields 4, 1 and 3 in that order, joined by single
		// spaces with empty parts skipped. For example, fields 4, 1 and 3 holding "", "Ann" and
		// "Lee" give "Ann Lee". When readRecord returns null the given name comes back unchanged;
		// a record with all three fields empty gives an empty name.
		EDynArray record = Tools.readRecord( "CONTACT", id );
		if (record != null){
			name = record.get(4).toString();
			String firstName = record.get(1).toString();
			String lastName = record.get(3).toString();
			if (!firstName.isEmpty()){
				if (!name.isEmpty())
					name += " ";
				name += firstName;
			}
			if (!lastName.isEmpty()){
				if (!name.isEmpty())
					name += " ";
				name += lastName;
			}
		}
		return name;
	}

	protected void viewAllBids(){
		// When checked, this clears the customer detail inputs and collapses the detail pane, then
		// fills the bid grid with every customer's bids in grid order. When unchecked, it shows
		// the selected customer again, which does nothing if no row is selected.
		if (viewAll.isSelected()){
			customerLabel.setText("All Customers");
			customerDecisionMakerField.setValue("");
			customerNoteText.setValue("");
			contactTable.setData(new EDynArray());
			customerDetailPane.collapse();
			EDynArray cusBids = new EDynArray();
			EDynArray allBids = new EDynArray();
			int cnt = customerTable.getRowCount();
			for (int row = 0; row < cnt; row++) {
				// Each row's bids go through the same raise(1) that displayCustomerDetail applies,
				// so the combined grid has the same layout as a single customer's. Customers with
				// no bids are skipped.
				cusBids = new EDynArray(customerTable.getAdditionalData(ADDL_BIDS, row).raise(1));
				if (!cusBids.toString().isEmpty()){
					allBids.append(cusBids);
				}
			}
			bidTable.setData(allBids);
		} else {
			int row = customerTable.getSelectedRow();
			displayCustomerDetail(row);
		}

	}
	//-------------------------------------------------------------
	// ActionListener Methods
	//-------------------------------------------------------------

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Dispatches on the action command text, so menu, popup and button labels must match these
		// strings exactly. View Bid and View Purchase Order are added only as grid popup items.
		String cmd = evt.getActionCommand();

		// File Menu Actions
		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("New")) {
			// The new job is saved with OPT_NEW right after naming, so saveJobData can take the
			// job ID the server returns before any detail is entered. A cancelled dialog or an
			// empty answer does nothing.
			EDynArray opt = EclipseOptionPane.showInputDialog("newJob", this, "Enter New Job Bid Name",
					null, "", getTitle(), 55, true, false);
			if (opt != null && !opt.toString(1, 1, 1).isEmpty()) {
				jobNameField.setValue(opt.toString(1, 1, 1));
				saveJobData(OPT_NEW);
				setEditableFields(true);
				jobAddressField.requestFocus();
			}
		} else if (cmd.equals("Next Item")) {
			// Unsaved edits are offered for saving only when a job is loaded and the screen is
			// editable. Cancelling the save prompt keeps the current job on screen.
			if (!jobNameField.getID().isEmpty() && !viewOnly)
				if (!checkSave())
					return;
			clearDisplay();
			jobNameField.requestFocus();
		} else if (cmd.equals("Save")) {
			saveJobData(OPT_SAVE);
		} else if (cmd.equals("Delete")) {
			checkDelete();

		// Edit Menu Actions
		} else if (cmd.equals("Sales Opportunity Maintenance")){
			doOpportunityMaintenance();
		} else if (cmd.equals("Customer Maintenance")) {
			editCustomer();
		} else if (cmd.equals("Contact Maintenance")) {
			editContact();
		} else if (cmd.equals("Decision Maker Maintenance")) {
			decisionMakerMaintenance();
		} else if (cmd.equals("Select Contacts")) {
			selectContacts();
		} else if (cmd.equals("Edit Bid")) {
			editBid(false);
		} else if (cmd.equals("View Bid")) {
			editBid(true);
		} else if (cmd.equals("Copy Bid")) {
			runCopyBid();
		} else if (cmd.equals("Edit Purchase Order")) {
			editPO(false);
		} else if (cmd.equals("View Purchase Order")) {
			editPO(true);
		} else if (cmd.equals("Copy Purchase Order")) {
			runCopyPO();
		}
	}
	/**
	 * Run the Sales Opportunty Maintenance screen.
	 */
	private void doOpportunityMaintenance()	{
		// Passes the current job ID with the JOB type; jobID is empty when no job is loaded.
		OpportunityMaintenance opp_maint = new OpportunityMaintenance(jobID, "JOB");
		EclipseWindowController.showDialog(this, opp_maint, false);
	}
	/**
	 * Edit the selected customer from the grid in customer maintenance.
	 */

	protected void editCustomer() {
		String customerID = "";
		// A missing selection and a row with an empty ID both end in the same prompt. The customer
		// screen opens in this screen's current view-only mode.
		int row = customerTable.getSelectedRow();
		if (row >= 0) {
			customerID = customerTable.getIDValueAtAbsolute(row, 0);
		}
		if (customerID.isEmpty()) {
			EclipseOptionPane.showMessageDialog("editCustomer", this, "First select a customer.");
			return;
		}
		EclipseWindowController.createWindow(this, new CustomerMaint(customerID, viewOnly));
	}

	/**
	 * Select contacts for this customer.
	 */

	protected void selectContacts() {
		int row = customerTable.getSelectedRow();
		// With no selection the contact dialog works on row 0, the first customer in the grid.
		if (row < 0)
			row = 0;
		EclipseWindowController.createWindow(this, new UpdateContacts(row));
	}
	/**
	 * Make the selected contacts the ones shown on the contact grid.
	 */

	public class UpdateContacts extends ContentPane implements TableInputChangeListener {
		/**
		 * Created in initContent, so frameOpen must not run before it.
		 */
		ContactTable contactPanel;
		/**
		 * Customer grid row whose contact list this dialog reads at start and replaces on update.
		 */
		private int cusRow;

		public UpdateContacts(int origRow) {
			super("Job Bid Maintenance - Contacts");
			cusRow  = origRow;
		}

		/**
		 * Give focus to the contact grid when it is ready.
		 */
		public void frameOpen() {
			// Focus goes to the grid when it lists any contacts, otherwise to the new-contact
			// button.
			if (contactPanel.getTable().getRowCount() > 0)
				contactPanel.getTable().requestFocus();
			else
				contactPanel.getNewContactButton().requestFocus();
		}

		@Override
		public void initContent() {
			// Rebuilds the outer screen's menus array, replacing the one its own initContent
			// created.
			JobBidMaintenance.this.createMenus();
			contactPanel = new ContactTable("Name", "Title", "Phone", "Select");
			String custID = customerTable.getIDValueAtAbsolute(cusRow,0);
			EDynArray ids = new EDynArray();
			// Non-empty IDs from the stored contact list are packed into consecutive positions so
			// the panel can mark them as selected. For example, stored C1, empty, C3 becomes ids 1
			// = C1 and 2 = C3.
			EDynArray contacts = new EDynArray(customerTable.getAdditionalData(ADDL_CONTACT,cusRow));
			int updatePos = 0;
			int cnt = contacts.dcount(1);
			for (int pos = 1; pos <= cnt; pos++) {
				String contactID = contacts.get(1, pos, 1).toString();
				if (!contactID.isEmpty()) {
					updatePos++;
					ids.set(updatePos, contactID);
				}
			}
			contactPanel.setSelectedIDs(ids);
			contactPanel.setEntityId(custID);

			Dimension d = contactPanel.getPreferredSize();
			contactPanel.setPreferredSize(new Dimension(d.width + 120, d.height + 100));

			EButton addButton = new EButton("updateContact", "Update Contacts", 'U', this);
			addButton.setPreferredSize(new Dimension(60, 30));
			JPanel buttonPanel = new JPanel(new GridLayout(1, 3, 5, 5));
			buttonPanel.add(new JLabel(" "));
			buttonPanel.add(addButton);
			buttonPanel.add(new JLabel(" "));

			setLayout(new BorderLayout());
			add(contactPanel, BorderLayout.CENTER);
			add(buttonPanel, BorderLayout.SOUTH);
		}

		@Override
		public boolean hasExternalMenus() {
			return true;
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			// Exit closes without changes. Any command starting with Update copies the selections
			// back and then closes.
			String cmd = evt.getActionCommand();
			if (cmd.equals("Exit")) {
				closeWindow();
			} else if (cmd.startsWith("Update")) {
				addContacts();
				closeWindow();
			}
		}

		public void addContacts() {
			// Rebuilds the list from scratch using only rows whose Select column (index 3) holds
			// "1", so contacts left unselected are dropped from the customer. Each entry stores
			// the ID from the row's IDS additional data in subvalue 1 and the column-0 name in
			// subvalue 2.
			EDynArray contacts = new EDynArray();
			int pos = 0;
			int rowCnt = contactPanel.getTable().getRowCount();
			for (int row = 0; row < rowCnt; row++) {
				// check if selected; if not ignore
				if (contactPanel.getTable().getIDValueAtAbsolute(row, 3).equals("1")) {
					pos++;
					contacts.set(pos, 1, 1, contactPanel.getTable().getAdditionalData("IDS", row).toString());
					contacts.set(pos, 1, 2, contactPanel.getTable().getValueAtAbsolute(row, 0).toString());
				}
			}
			contactTable.setData(contacts);
			String addlData = contacts.toString().replace('\u00fe', '\u00fd');
			customerTable.setAdditionalData(ADDL_CONTACT, addlData, cusRow);
			JobBidMaintenance.this.changed = true;
			return;
		}
	}

	/**
	 * Edit the selected contact from the grid in contact maintenance.
	 */

	protected void editContact() {
		String contactID = "";
		// A missing selection and an empty contact ID both end in the prompt; the contact screen
		// opens in the current view-only mode.
		int row = contactTable.getSelectedRow();
		if (row >= 0) {
			contactID = contactTable.getIDValueAtAbsolute(row, 0);
		}
		if (contactID.isEmpty()) {
			EclipseOptionPane.showMessageDialog("editContact", this, "First select a contact.");
			return;
		}
		EclipseWindowController.createWindow(this, new ContactMaint(contactID, viewOnly));
	}

	/**
	 * Edit the decision maker in contact maintenance.
	 */

	protected void decisionMakerMaintenance() {
		// Uses the ID held by the decision maker field, so it follows what the detail panel
		// currently shows for the selected customer.
		String contactID = customerDecisionMakerField.getID();
		if (contactID.isEmpty()) {
			EclipseOptionPane.showMessageDialog("editDecisionMaker", this, "First enter a Decision Maker.");
			return;
		}
		EclipseWindowController.createWindow(this, new ContactMaint(contactID, viewOnly));
	}

	/**
	 * Edit the selected bid from the grid.
	 */
	private void editBid(boolean bidViewOnly) {
		// The selected order cell goes through Tools.field with "." and 1 to get the ID that
		// OrderEntry opens as type S. After showDialog returns, an editable session refreshes the
		// grids through getOrders; a view-only session does not.
		int row = bidTable.getSelectedRow();
		if (row < 0) {
			EclipseOptionPane.showErrorMessage("editBid", this, "First select a bid.");
			return;
		}
		String oid = bidTable.getValueAt(row, 0).toString();
		oid = Tools.field(oid, ".", 1);
		EclipseWindowController.showDialog(this, new OrderEntry("S", oid, bidViewOnly), true);

		if (!bidViewOnly){
			// Update the grid.
			getOrders(oid);
		}
	}

	public void runCopyBid(){
		// Runs copyBid on ApplicationThreadPool instead of the calling thread. The selected row is
		// read inside the task, so it is taken when the task runs, not when the command fired.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				copyBid();
			}
		};
		ApplicationThreadPool.submit(r);
	}
	/**
	 * Copy a bid from the selected row in the grid.
	 */
	private void copyBid() {
		int row = bidTable.getSelectedRow();
		if (row < 0) {
			EclipseOptionPane.showErrorMessage("copyBid", this, "First select a bid.");
			return;
		}
		// Unlike editBid, the whole order cell text is passed to copyOrder without the Tools.field
		// step.
		String oid = bidTable.getValueAt(row, 0).toString();
		copyOrder(oid);
	}

	public void runCopyPO(){
		// Runs copyPO on ApplicationThreadPool; as with bids, the selected row is read when the
		// task runs.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				copyPO();
			}
		};
		ApplicationThreadPool.submit(r);
	}
	/**
	 * Copy a purchase order from the selected row in the grid.
	 */
	private void copyPO() {
		int row = poTable.getSelectedRow();
		if (row < 0) {
			EclipseOptionPane.showErrorMessage("copyPO", this, "First select a purchase order.");
			return;
		}
		String oid = poTable.getValueAt(row, 0).toString();
		copyOrder(oid);
	}
	/**
	 * Open order copy screen using the order number.
	 * @param oid
	 */
	private void copyOrder(String oid){
		// The job is saved with OPT_SAVE first. The result is not checked, so the copy dialog
		// opens even when that save reports an error.
		saveJobData(OPT_SAVE);

		ledger = Ledger.readLedger(this, oid, false, new EDynArray());
		char option;
		// Order IDs starting with S are copied with option 'S'; any other prefix uses 'P'.
		if (oid.startsWith("S"))
			option = 'S';
		else
			option = 'P';
		StandardCopyBid dialog = new StandardCopyBid(ledger, option, false, true);
		EclipseWindowController.showDialog(this,dialog,true);
		String newBidID = dialog.getNewBidID();
		// An empty new ID means nothing was created, so the grids are refreshed only when the
		// dialog returns one.
		if (!newBidID.isEmpty())
			getOrders(newBidID);
		// The ledger is unlocked only when it was not already locked before readLedger; a lock
		// that existed before this read is left as it was.
		if (!ledger.isPrevLock())
			ledger.unlock();
	}

	/**
	 * Return the ledger that is being used.
	 */
	public Ledger getLedger() {
		// Holds the ledger read by the most recent copyOrder, or null before any copy.
		return ledger;
	}

	public String getJobID() {
		return jobID;
	}

	public String getJobName() {
		return jobNameField.getID();
	}

	/**
	 * Return the row where the customer id is in the grid
	 * @param id
	 * @return
	 */
	protected int findCustomerRow(String id){
		// Returns the first row whose column-0 ID equals id, or -1 when none matches or the grid
		// is empty.
		int cnt = customerTable.getRowCount();
		for (int row = 0; row < cnt; row++) {
			if (id.equals(customerTable.getIDValueAtAbsolute(row, 0).toString())){
				return row;
			}
		}
		return -1;
	}

	/**
	 * Return the row where the vendor id is in the grid
	 * @param id
	 * @return
	 */
	protected int findVendorRow(String id){
		// Same search as findCustomerRow over the vendor grid.
		int cnt = vendorTable.getRowCount();
		for (int row = 0; row < cnt; row++) {
			if (id.equals(vendorTable.getIDValueAtAbsolute(row, 0).toString())){
				return row;
			}
		}
		return -1;
	}

	/**
	 * Create subroutine data for order lookup.
	 * @param newOrderID
	 */
	protected void getOrders(String newOrderID) {

		// The order's ledger supplies its entity. The S prefix then decides whether the order
		// belongs to the customer grid or the vendor grid.
		Ledger order = Ledger.readLedger(this, newOrderID, true, new EDynArray());
		String entityID = order.getField(Ledger.DOLLAR_ENTITY, 1);
		String newEntity = "";
		int row;
		if (newOrderID.startsWith("S")){
			row = findCustomerRow(entityID);
			if (row < 0) {
				// add new customer to the end
				row = customerTable.getRowCount() - 1;
				newEntity = entityID;
			}
		} else {
			row = findVendorRow(entityID);
			if (row < 0) {
				// add new vendor to the end
				row = vendorTable.getRowCount() - 1;
				newEntity = entityID;
			}
		}

		try {
			// JOB.BID.GET.ORDERS gets the entity in argument 0 only for sales orders and the job
			// ID in argument 2. It returns order data in argument 4 and an error text in argument
			// 5.
			EclipseSubroutine subr = new EclipseSubroutine("JOB.BID.GET.ORDERS", 6, true);
			subr.setParentPane(this);
			if (newOrderID.startsWith("S"))
				subr.setArg(0, entityID);
			subr.setArg(2, jobID);
			subr.call();

			// Was there an error?
			String errorMsg = subr.getArg(5).toString();
			if (!errorMsg.isEmpty()) {
				EclipseOptionPane.showErrorMessage("invalidOrders", this, errorMsg);
			} else {
				EDynArray orderData = new EDynArray(subr.getArg(4));
				// The data is lowered one level before it is stored on the row, and raised again
				// each time it is read for display.
				orderData = orderData.lower(1);

				if (!newEntity.isEmpty()){
					// get customer name
					String entityName = Tools.readRecord("CUSTOMER", entityID, 1).toString(1, 1);
					newEntity = newEntity + "\u00fc" + entityName;
				}

				if (!newOrderID.startsWith("S")) {
					// Update the purchase order grid
					vendorTable.setAdditionalData(ADDL_POS, orderData, row);
					EDynArray bids = new EDynArray(vendorTable.getAdditionalData(ADDL_POS, row).raise(1));
					poTable.setData(bids);
					// put focus on new order
					int cnt = poTable.getRowCount();
					for (row = 0; row < cnt; row++) {
						if (poTable.getIDValueAtAbsolute(row, 0).toString().startsWith(newOrderID)){
							poTable.requestFocus();
							poTable.selectCellAt(row, 0);
							break;
						}
					}
				} else {
					if (!newEntity.isEmpty()){
						// Add customer to grid.
						customerTable.setValueAtAbsolute(newEntity, row, 0, false);
						displayCustomerDetail(row);
					}
					customerTable.setAdditionalData(ADDL_BIDS, orderData, row);
					EDynArray bids = new EDynArray(customerTable.getAdditionalData(ADDL_BIDS, row).raise(1));
					bidTable.setData(bids);
					// Focusing the customer grid also fires its focus listener, which sets
					// customerHasFocus and reloads the detail for the selected row.
					customerTable.requestFocus();
					customerTable.selectCellAt(row, 0);
				}
			}
		} catch (Exception ex) {
			// Any failure is shown in the error log dialog, and the text that dialog returns is
			// logged with the exception.
			String msg = "Unable to get order table data.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
		}
	}
	/**
	 * Edit the selected purchase order from the grid.
	 */
	private void editPO(boolean poViewOnly) {
		// Mirrors editBid for purchase orders: the cell goes through Tools.field, OrderEntry opens
		// as type P, and editable sessions refresh the grids.
		int row = poTable.getSelectedRow();
		if (row < 0) {
			EclipseOptionPane.showErrorMessage("editPO", this, "First select a purchase order.");
			return;
		}
		String oid = poTable.getValueAt(row, 0).toString();
		oid = Tools.field(oid, ".", 1);
		EclipseWindowController.showDialog(this, new OrderEntry("P", oid, poViewOnly), true);

		if (!poViewOnly){
			// Update the grid.
			getOrders(oid);
		}
	}

	/**
	 * Checks if the window should close.
	 * @return true if no changes to make or if information was saved successfully
	 */
	@Override
	public boolean windowCloseAllowed() {
		boolean closeOk = false;

		// A screen with no job loaded always closes; otherwise checkSave decides.
		if (jobID.isEmpty()) {
			closeOk = true;
		} else if (checkSave()) {
			closeOk = true;
		}
		return closeOk;
	}

	/**
	 * Check if changes have been made; if so, then check if they want to save.
	 * @return true if done, false if you want to continue editing.
	 */
	protected boolean checkSave() {
		// Answer 6 saves with OPT_UPDATE and closes only if the save succeeds, 0 keeps the window
		// open, and any other answer closes without saving.
		if (changed){
			int ans = EclipseOptionPane.showSaveDialog("saveDialog", this);
			if (ans == EclipseOptionPane.YES_OPTION) {
				// A failed save returns false, so the window stays open and the edits remain on
				// screen.
				if (!saveJobData(OPT_UPDATE))
					return false;
			} else if (ans == EclipseOptionPane.CANCEL_OPTION) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Get the bid data for the selected job bid id.
	 * Display in text boxes.
	 * @param id
	 */
	protected boolean getJobData(String id) {
		try {
			// Returns true on error and false otherwise, the opposite sense of saveJobData.
			EclipseSubroutine subr = new EclipseSubroutine("JOB.BID.GET.DATA", 9, true);
			subr.setParentPane(this);
			// Argument 0 carries the name in and the resolved job ID out. Argument 8 carries the
			// requested view-only mode in and the granted mode out. Argument 6 returns the error
			// text.
			subr.setArg(0, id);
			subr.setArg(8, origViewOnly);
			subr.call();
			// jobID is replaced before the error check, so a failed lookup still overwrites it
			// with whatever the subroutine returned.
			jobID = subr.getArg(0).toString();

			// Was there an error?
			String errorMsg = subr.getArg(6).toString();
			if (!errorMsg.isEmpty()) {
				EclipseOptionPane.showErrorMessage("invalid_ID", this, errorMsg);
				return true;
			}

			// An empty job ID with no error message loads nothing and still returns false.
			if (!jobID.isEmpty()) {
				origJobData = new EDynArray(subr.getArg(1));
				EDynArray cusTable = new EDynArray(subr.getArg(2));
				EDynArray venTable = new EDynArray(subr.getArg(3));
				EDynArray customerAddl = new EDynArray(subr.getArg(4));
				EDynArray vendorAddl = new EDynArray(subr.getArg(5));

				// The granted mode replaces the working view-only mode; origViewOnly is kept for
				// clearDisplay.
				viewOnly =  Tools.uniBoolean(subr.getArg(8));

				jobNameField.setValue(origJobData.get(JOB_NAME).toString());
				jobAddressField.setID(origJobData.get(JOB_ADDR).toString());
				jobCityField.setValue(origJobData.get(JOB_CITY).toString());
				jobStateField.setValue(origJobData.get(JOB_STATE).toString());
				jobZipField.setValue(origJobData.get(JOB_ZIP).toString());
				jobSortbyField.setValue(origJobData.get(JOB_SORTBY).toString());
				jobKeywordsField.setValue(origJobData.get(JOB_KEYWORDS).toString());
				jobAwardDateField.setID(origJobData.get(JOB_AWARD_DT).toString());
				jobAwardCodeField.setValue(origJobData.get(JOB_AWARD_CODE).toString());
				jobAwardedToField.setValue(origJobData.get(JOB_AWARDED_TO).toString());
				jobNoteText.setID(origJobData.get(JOB_NOTES).toString());

				// The four raised attributes must follow cusAddlKeys: 1 bids, 2 note, 3 contacts,
				// 4 decision maker. Vendors follow venAddlKeys with 1 POs and 2 note.
				Object[] cusAddl = { customerAddl.get(1).raise(1), customerAddl.get(2).raise(1),
						customerAddl.get(3).raise(1), customerAddl.get(4).raise(1)};
				customerTable.setData(cusTable, true, cusAddlKeys, cusAddl);
				Object[] venAddl = {vendorAddl.get(1).raise(1), vendorAddl.get(2).raise(1)};
				vendorTable.setData(venTable, true, venAddlKeys, venAddl);

				// Both run after the grids are filled because they read customer and vendor rows.
				displayAwardedTo();
				displayAllPOs();

				// Bring the user to the customer grid if there is data
				if (!subr.getArg(2).isEmpty()){
					customerTable.requestFocus();
					customerTable.selectCellAt(0, 0);
				} else {
					jobAddressField.requestFocus();
				}
			}
			return false;
		} catch (Exception ex) {
			String msg = "Unable to read Job Bid data.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
			return true;
		}
	}

	/**
	 * Populate the bottom display items with the customer information
	 * @param row
	 */
	protected void displayCustomerDetail(int row){
		// A negative row, meaning no selection, is ignored. Showing a single customer unchecks
		// View All and expands the detail pane.
		if (row < 0)
			return;
		viewAll.setValue("0");
		customerDetailPane.expand();
		String customerName = customerTable.getDisplayValueAtAbsolute(row, 0).toString();
		customerLabel.setText(customerName);
		EDynArray mkr = new EDynArray();
		mkr = customerTable.getAdditionalData(ADDL_DEC_MKR, row).raise(2);
		customerDecisionMakerField.setID(mkr.toString(1));
		customerDecisionMakerField.setDisplayString(mkr.toString(2));
		String note = customerTable.getAdditionalData(ADDL_CUS_NOTE, row).raiseString(1).replace('\u00fd', '\n');
		customerNoteText.setValue(note);
		String contacts = customerTable.getAdditionalData(ADDL_CONTACT, row).toString().replace('\u00fd', '\u00fe');
		contactTable.setData(new EDynArray(contacts));
		EDynArray bids = new EDynArray(customerTable.getAdditionalData(ADDL_BIDS, row).raise(1));
		bidTable.setData(bids);
	}

	/**
	 * Get the name of the job awarded to customer ID. 
	 */
	protected void displayAwardedTo() {
		// Resolves the awarded-to ID against the customer grid, not a record read. The last
		// matching row wins, and an ID not in the grid shows an empty name.
		String jobAwardedToId = jobAwardedToField.getID();
		String jobAwardedToName = "";
		if (!jobAwardedToId.isEmpty()){
			int cnt = customerTable.getRowCount();
			for (int row = 0; row < cnt; row++) {
				if (jobAwardedToId.equals(customerTable.getIDValueAtAbsolute(row, 0).toString())){
					jobAwardedToName = customerTable.getDisplayValueAtAbsolute(row, 0).toString();
				}
			}
		}
		jobAwardedToField.setDisplayString(jobAwardedToName);
	}

	/**
	 * Put all purchase orders in the grid.
	 */
	protected void displayAllPOs() {
		// Concatenates every vendor's POs, skipping vendors with none, into the PO grid.
		EDynArray data = new EDynArray();
		EDynArray allPOs = new EDynArray();
		int cnt = vendorTable.getRowCount();
		for (int row = 0; row < cnt; row++) {
			data = new EDynArray(vendorTable.getAdditionalData(ADDL_POS, row).raise(1));
			if (!data.toString().isEmpty()){
				allPOs.append(data);
			}
		}
		poTable.setData(allPOs);
	}

	/**
	 * Update the status bar with the main job bid information.
	 */
	protected void displayStatusBar(){
		jobIDLabel.setText(jobID);
	}

	/**
	 * Create the call to the subroutine to update the information.
	 * @param option
	 * @return true if the update succeeded or false if not
	 */
	protected boolean saveJobData(int option) {
		try {
			// Argument 0 takes the OPT_ code and argument 1 the job ID in and out. Argument 2
			// takes the built record in and returns the saved record, and argument 3 returns the
			// error text. Success clears changed and refreshes the status bar. An error or
			// exception returns false and leaves jobID, origJobData and changed as they were.
			EclipseSubroutine subr = new EclipseSubroutine("JOB.BID.UPDATE.DATA", 4, true);

			// Update the data
			EDynArray updJobData = new EDynArray();
			updJobData = buildJobData();

			// Call the subr
			subr.setParentPane(this);
			subr.setArg(0, option);
			subr.setArg(1, jobID);
			subr.setArg(2, updJobData);
			subr.call();

			// Was there an error?
			String errorMsg = subr.getArg(3).toString();
			if (!errorMsg.isEmpty()) {
				EclipseOptionPane.showErrorMessage("update_error", this, errorMsg);
				return false;
			} else {
				jobID = subr.getArg(1).toString();
				origJobData = new EDynArray(subr.getArg(2));
				changed=false;
				displayStatusBar();
			}
			return true;
		} catch (Exception ex) {
			String msg = "Unable to update Job Bid data.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, ex);
			LOGGER.error(msg, ex, addlInfo);
			return false;
		}
	}
	/**
	 * Put the new data into the EDynArray for the subroutine
	 * @return
	 */
	protected EDynArray buildJobData() {
		// Starts from origJobData, so attributes this screen does not edit, such as JOB_BIDS and
		// the vendor attributes, go back as they were loaded.
		EDynArray data = new EDynArray(origJobData);
		data.set(JOB_NAME, jobNameField.getID());
		data.set(JOB_ADDR, jobAddressField.getID());
		data.set(JOB_CITY, jobCityField.getID());
		data.set(JOB_STATE, jobStateField.getID());
		data.set(JOB_ZIP, jobZipField.getID());
		data.set(JOB_STATE, jobStateField.getID());
		data.set(JOB_SORTBY, jobSortbyField.getID());
		data.set(JOB_KEYWORDS, jobKeywordsField.getID());
		data.set(JOB_AWARD_DT, jobAwardDateField.getID());
		data.set(JOB_AWARD_CODE, jobAwardCodeField.getID());
		data.set(JOB_AWARDED_TO, jobAwardedToField.getID());
		data.set(JOB_NOTES, jobNoteText.getID());
		// clear out the table values
		data.set(JOB_CNS, "");
		data.set(JOB_CN_DEC_MKR, "");
		data.set(JOB_CN_NOTES, "");
		data.set(JOB_CN_CONTACTS, "");

		int totalRows = customerTable.getRowCount();

		for (int row=0; row < totalRows; row++) {
			String cusID = customerTable.getIDValueAtAbsolute(row, 0).toString();
			if (!cusID.isEmpty()){
				// Positions follow grid rows (row+1), so a row with an empty ID leaves an empty
				// value and keeps JOB_CNS, JOB_CN_DEC_MKR, JOB_CN_NOTES and JOB_CN_CONTACTS
				// aligned. For example, rows C1, blank, C3 fill values 1 and 3.
				data.set(JOB_CNS, row+1, cusID);
				// Only the first part of the decision maker pair, the contact ID, is saved.
				String decMkr = customerTable.getAdditionalData(ADDL_DEC_MKR, row).toString(1, 1, 1);
				data.set(JOB_CN_DEC_MKR, row+1, decMkr);
				String notes = customerTable.getAdditionalData(ADDL_CUS_NOTE, row).toString();
				data.set(JOB_CN_NOTES, row+1, notes);
				EDynArray contacts = new EDynArray(customerTable.getAdditionalData(ADDL_CONTACT, row));
				int updatePos = 0;
				// Non-empty contact IDs are packed into subvalues 1 to n of the customer's value;
				// empty stored entries are skipped.
				int cnt = contacts.dcount(1);
				for (int pos = 1; pos <= cnt; pos++) {
					String contactID = contacts.get(1, pos, 1).toString();
					if (!contactID.isEmpty()) {
						updatePos++;

						data.set(JOB_CN_CONTACTS, row+1, updatePos, contactID);
					}
				}
			}
		}
		return data;
	}

	/**
	 * Confirm that the customer wants to delete the record
	 * @return
	 */
	protected int checkDelete() {
		int opt = 1;
		// The job is deleted only on YES. The display is cleared after the delete call whether or
		// not the server reported an error. The dialog answer is returned.
		opt = EclipseOptionPane.showConfirmDialog("deleteJob", this,
				"Are you sure you want to Delete this Job Bid?",
				getTitle(), EclipseOptionPane.YES_NO_CANCEL_OPTION);

		if (opt == EclipseOptionPane.YES_OPTION){
			saveJobData(OPT_DELETE);
			clearDisplay();
		}
		return opt;
	}

	/**
	 * Clears the table data and resets the global variables.
	 */
	private void clearDisplay() {
		// Resets the job state first, including the focus routing and view-only mode, then empties
		// every input and grid.
		jobID = "";
		origJobData = new EDynArray();
		customerHasFocus = false;
		changed = false;
		viewOnly = origViewOnly;

		jobNameField.setValue("");
		jobAddressField.setValue("");
		jobCityField.setValue("");
		jobStateField.setValue("");
		jobZipField.setValue("");
		jobSortbyField.setValue("");
		jobKeywordsField.setValue("");
		jobAwardDateField.setValue("");
		jobAwardCodeField.setValue("");
		jobAwardedToField.setValue("");
		jobNoteText.setValue("");

		customerLabel.setText("");
		customerDecisionMakerField.setValue("");
		customerNoteText.setValue("");

		customerTable.clearTable();
		Object[] addl = {"","","",""};
		// The customer grid is reloaded with an empty value for each of the four cusAddlKeys, so
		// the additional data is reset along with the rows.
		customerTable.setData(new EDynArray(), true, cusAddlKeys, addl);

		contactTable.clearTable();
		bidTable.clearTable();
		poTable.clearTable();

		jobIDLabel.setText("");
		viewOnlyLabel.setText("");
		// Ends locked with focus on the name field, ready for the next lookup.
		setEditableFields(false);
		jobNameField.requestFocus();
	}

	/**
	 * Disable or enable the top items when at the top header area of the window.
	 */
	private void setEditableFields(boolean edit) {
		// The name field and New button take the inverse of edit, so they are usable only while no
		// job is open.
		jobNameField.setEnabled(!edit);
		newButton.setEnabled(!edit);

		// Locking forces view-only on every registered component. Unlocking applies the working
		// viewOnly mode, which may be the one the server granted.
		if (edit)
			setViewOnly(viewOnly);
		else
			setViewOnly(true);

		// The label follows the viewOnly field, not the forced lock, so a locked empty screen
		// opened for editing shows no label.
		if (viewOnly)
			viewOnlyLabel.setText("View Only");
		else
			viewOnlyLabel.setText("");
	}

	//-------------------------------------------------------------
	// Create Window Methods
	//-------------------------------------------------------------
	/**
	 * Create the main Customer panel with the main information in a top pane
	 * and the order information in a bottom pane
	 * @return
	 */
	private JSplitPane createMainPane() {
		// create all input items
		setInputs();

		// Every panel built below places fields and tables that setInputs has just created.
		JSplitPane mainPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		mainPane.setDividerLocation(0.8);
		mainPane.setDividerSize(5);
		mainPane.setAutoscrolls(true);

		// ---------------------------------
		// Top panel of the split pane
		// ---------------------------------
		JPanel topPane = new JPanel(new BorderLayout());
		topPane.add(createJobIDPanel(), BorderLayout.NORTH);
		topPane.setMinimumSize(new Dimension(0, 100));
		topPane.setAutoscrolls(true);
		EclipseTabbedPane jobTab = new EclipseTabbedPane(JTabbedPane.TOP);
		jobTab.addTab("Job Details", createJobDetailPanel(), 'J');
		topPane.add(jobTab, BorderLayout.CENTER);

		JScrollPane topPaneScroller = new JScrollPane(topPane);
		topPaneScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		topPaneScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		// ---------------------------------
		// Bottom panel of the split pane
		// ---------------------------------
		JPanel bottomPane = new JPanel(new BorderLayout());
		bottomPane.setMinimumSize(new Dimension(0, 100));
		bottomPane.setAutoscrolls(true);
		EclipseTabbedPane cusVenTab = new EclipseTabbedPane(JTabbedPane.TOP);
		cusVenTab.addTab("Customers", createCustomerPanel(), 'C');
		cusVenTab.addTab("Vendors", createVendorPanel(), 'V');
		bottomPane.add(cusVenTab, BorderLayout.CENTER);

		JScrollPane bottomPaneScroller = new JScrollPane(bottomPane);
		bottomPaneScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		bottomPaneScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

		mainPane.setTopComponent(topPaneScroller);
		mainPane.setBottomComponent(bottomPaneScroller);

		add(mainPane, BorderLayout.CENTER);
		return mainPane;
	}

	/**
	 * Setup all the input fields.
	 * Add view only components
	 * Add input listeners
	 */
	private void setInputs() {
		// Main Job information panel
		jobNameField = new InputField("job_name", new Validation("S:VERF.LOT.ID", "MCU"), 35, true);

		// One AddressInformation is shared by the address area, the zip field and the
		// ZipCodeValidator, which also links the city and state fields.
		jobAddressInfo = new AddressInformation();
		jobAddressField = new AddressInputArea("job_address", 2, 50, jobAddressInfo);
		jobCityField = new InputField("job_city", null, -1, true);
		jobStateField = new InputField("job_state", null, -1, true);
		jobZipField = new ZipcodeInputField("job_zip", jobAddressInfo);
		jobAddressVerf = new ZipCodeValidator(jobZipField, jobCityField, jobStateField, null, jobAddressField,
				jobAddressInfo, null, null);
		jobAddressVerf.setNoValidationFlag(true);

		jobSortbyField = new InputField("job_sortby", null, -1, true);
		jobKeywordsField = new InputField("job_keywords", null, -1, true);

		jobAwardDateField = new DateInput("job_award_date", true);
		jobAwardCodeField = new InputField("job_award_code",
				new ControlValidation("VALID.JOB.CODES"), 15, true);
		// The awarded-to lookup offers only customers currently in the customer grid, through
		// JobAwardedToValidation.
		jobAwardedToField = new InputField("job_awarded_to",
				new JobAwardedToValidation(), 20, true);
		jobNoteText = new TextAreaInput("job_notes", 3, 50);

		// Individual job bid customer details information
		customerDecisionMakerField = new InputField("cutomer_decision_maker",
				new ContactCustomerValidation(), 20, true);

		customerNoteText = new TextAreaInput("customer_note", 4, 30);

		viewAll = new EclipseCheckBox("View All", "View All", false);
		viewAll.setMnemonic('A');

		customerLabel = new JLabel("  ");
		customerLabel.setHorizontalTextPosition (SwingConstants.LEFT);
		customerLabel.setHorizontalAlignment(SwingConstants.LEFT);
		float size = customerLabel.getFont().getSize2D();
		customerLabel.setFont(customerLabel.getFont().deriveFont(size+1f).deriveFont(Font.BOLD));
		customerLabel.setForeground(UIManager.getColor("EclipseLabelValueColor"));
		customerLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		customerLabelPanel = new JPanel(new BorderLayout());
		customerLabelPanel.setBorder(BorderFactory.createEtchedBorder());
		customerLabelPanel.add(customerLabel, BorderLayout.CENTER);
		customerLabelPanel.setPreferredSize(new Dimension(125, 25));
		customerLabelPanel.setMinimumSize(new Dimension(125, 25));

		// Tables
		createCustomerTable();
		// Tables are created before the listener and view-only registration below, and before the
		// panel builders that place them.
		createVendorTable();
		createContactTable();
		createBidTable();
		createPOTable();

		// Add input listeners
		jobNameField.addInputChangeListener(this);
		// Every input reports to inputValueChanged. All except the name, decision maker, note and
		// View All fields only compare old and new IDs there to set changed.
		jobAddressField.addInputChangeListener(this);
		jobCityField.addInputChangeListener(this);
		jobStateField.addInputChangeListener(this);
		jobZipField.addInputChangeListener(this);
		jobSortbyField.addInputChangeListener(this);
		jobKeywordsField.addInputChangeListener(this);
		jobAwardDateField.addInputChangeListener(this);
		jobAwardCodeField.addInputChangeListener(this);
		jobAwardedToField.addInputChangeListener(this);
		jobNoteText.addInputChangeListener(this);
		customerDecisionMakerField.addInputChangeListener(this);
		customerNoteText.addInputChangeListener(this);
		viewAll.addInputChangeListener(this);

		// Add view only components
		addViewOnlyComponent(jobAddressField);
		// jobNameField is not in this list, so view-only mode leaves it alone; setEditableFields
		// enables and disables it directly.
		addViewOnlyComponent(jobCityField);
		addViewOnlyComponent(jobStateField);
		addViewOnlyComponent(jobZipField);
		addViewOnlyComponent(jobSortbyField);
		addViewOnlyComponent(jobKeywordsField);
		addViewOnlyComponent(jobAwardDateField);
		addViewOnlyComponent(jobAwardCodeField);
		addViewOnlyComponent(jobAwardedToField);
		addViewOnlyComponent(jobNoteText);

		addViewOnlyComponent(customerDecisionMakerField);
		addViewOnlyComponent(customerNoteText);
		addViewOnlyComponent(viewAll);
	}
	/**
	 * This panel contains the Job bid name and the new job button.
	 * @return
	 */
	private JPanel createJobIDPanel() {
		// A single row: the label, then the name field spanning two stretching columns, then the
		// New button taking the rest.
		JPanel panel = new JPanel(new GridBagLayout());

		newButton = new EButton("new", "New", 'N', this);
		newButton.setPreferredSize(new Dimension(60, 20));

		GridBagConstraints gc = Tools.createConstraints();

		// Job Bid Name row
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.weightx = 0.0;
		panel.add(new JLabel("Job Bid Name"), gc);

		gc.gridx = 1;
		gc.gridy = 0;
		gc.gridwidth = 2;
		gc.weightx = 1.0;
		panel.add(jobNameField, gc);

		gc.gridx = 3;
		gc.gridy = 0;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.weightx = 0.0;
		panel.add(newButton, gc);
		return panel;
	}
	/**
	 * This panel contains the detail of the job being worked on. 
	 * Address, Notes, dates, award status.
	 * @return
	 */
	private JPanel createJobDetailPanel() {
		JPanel inpPanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();

		JPanel jobAddrPanel = new JPanel(new BorderLayout());
		jobAddrPanel.add(jobAddressField, BorderLayout.CENTER);

		// ---------------------------------
		// Panel of label names
		// ---------------------------------
		// Address row
		gc.gridx = 0;
		// Only gridx and weightx change between groups, so row placement relies on the gridy set
		// by Tools.createConstraints. Labels sit in columns 0 and 2, and fields in columns 1 and
		// 3.
		gc.weightx = 0.0;
		inpPanel.add(new JLabel("Address"), gc);
		inpPanel.add(new JLabel("City"), gc);
		inpPanel.add(new JLabel("State"), gc);
		inpPanel.add(new JLabel("Zip"), gc);
		// ---------------------------------
		// Panel of name fields
		// ---------------------------------
		// Address row
		gc.gridx = 1;
		gc.weightx = 1.0;
		inpPanel.add(jobAddrPanel, gc);
		inpPanel.add(jobCityField, gc);
		inpPanel.add(jobStateField, gc);
		inpPanel.add(jobZipField, gc);

		// ---------------------------------
		// Panel of label names
		// ---------------------------------
		// Sortby row
		gc.gridx = 2;
		gc.weightx = 0.0;
		inpPanel.add(new JLabel("Sortby"), gc);
		inpPanel.add(new JLabel("Keywords"), gc);
		inpPanel.add(new JLabel("Award Date"), gc);
		inpPanel.add(new JLabel("Award Code"), gc);
		// ---------------------------------
		// Panel of name fields
		// ---------------------------------
		// Sortby row
		gc.gridx = 3;
		gc.weightx = 1.0;
		inpPanel.add(jobSortbyField, gc);
		inpPanel.add(jobKeywordsField, gc);
		inpPanel.add(jobAwardDateField, gc);
		inpPanel.add(jobAwardCodeField, gc);

		// ---------------------------------
		// Text area panel
		// ---------------------------------

		JPanel textPanel = new JPanel(new GridLayout(1, 2, 2, 0));
		JPanel jobNotePanel = new JPanel(new BorderLayout());
		JLabel jobNoteLabel = Tools.createLabel("Job Notes", 'N', jobNoteText);
		jobNotePanel.setBorder(new LabelBorder(jobNotePanel, jobNoteLabel, 1));
		jobNotePanel.add(jobNoteText, BorderLayout.CENTER);
		textPanel.add(jobNotePanel);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(inpPanel, BorderLayout.NORTH);
		panel.add(textPanel, BorderLayout.CENTER);

		return panel;
	}
	/**
	 * This panel contains the customer grid on the left and, on the right,
	 * the details and the bids of the selected customer.
	 * @return
	 */
	private JPanel createCustomerPanel(){
		// The collapsible detail pane sits above the bid grid on the right, which lets viewAllBids
		// collapse it while the combined bids are shown.
		customerDetailPane = new EclipseCollapsiblePane(new BorderLayout(), "Customer Details");
		customerDetailPane.add(createCustomerDetailPanel(), BorderLayout.CENTER);

		JPanel detPanel = new JPanel(new BorderLayout()); 
		detPanel.add(customerDetailPane, BorderLayout.NORTH);
		detPanel.add(createBidsPanel(), BorderLayout.CENTER);

		customerSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		customerSplitPane.setDividerLocation(0.8);
		customerSplitPane.setDividerSize(8);
		customerSplitPane.setLeftComponent(createCustomerTablePanel());
		customerSplitPane.setRightComponent(detPanel);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(customerSplitPane, BorderLayout.CENTER);
		panel.setPreferredSize(new Dimension(100, 125));
		panel.setMinimumSize(new Dimension(100, 100));
		return panel;
	}

	/**
	 * This panel contains the purchase order grid.
	 * @return
	 */
	private JPanel createVendorPanel() {
		// The Vendors tab shows only the PO grid. vendorTable is never placed in a panel and
		// serves as the row store for vendor IDs and their PO data.
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder("Purchase Orders"));
		panel.add(poTable.getScrollContainer(), BorderLayout.CENTER);
		panel.setPreferredSize(new Dimension(100, 80));
		panel.setMinimumSize(new Dimension(100, 10));
		return panel;
	}
	/**
	 * Information associated with a customer; decision maker, customer notes and contacts.
	 * @return
	 */
	private JPanel createCustomerDetailPanel(){
		JPanel apanel = new JPanel(new GridBagLayout());
		GridBagConstraints gc = Tools.createConstraints();
		// Decision Maker row
		apanel.add(new JLabel("Decision Maker"), gc);

		gc.gridx = 1;
		gc.weightx = 1.0;
		apanel.add(customerDecisionMakerField, gc);

		JPanel bpanel = new JPanel(new BorderLayout());
		bpanel.add(customerLabelPanel, BorderLayout.NORTH);
		bpanel.add(apanel, BorderLayout.SOUTH);

		JPanel cpanel = new JPanel(new BorderLayout());
		cpanel.add(bpanel, BorderLayout.NORTH);
		cpanel.add(createCustomerNotePanel(), BorderLayout.CENTER);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(cpanel, BorderLayout.CENTER);
		// The contact grid sits on the east edge of the detail panel, beside the decision maker
		// and the customer note.
		panel.add(contactTable.getScrollContainer(), BorderLayout.EAST);
		panel.setPreferredSize(new Dimension(100, 125));
		panel.setMinimumSize(new Dimension(100, 70));
		return panel;
	}

	/**
	 * Customer table top panel to the left.
	 * @return
	 */
	private JPanel createCustomerTablePanel(){
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder("Customers"));
		panel.add(viewAll, BorderLayout.NORTH);
		panel.add(customerTable.getScrollContainer(), BorderLayout.CENTER);
		return panel;

	}
	/**
	 * Panel for customer notes
	 * @return
	 */

	private JPanel createCustomerNotePanel(){
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder("Customer Notes"));
		panel.add(customerNoteText, BorderLayout.CENTER);
		return panel;
	}
	/**
	 * Panel for orders associated with the selected customer
	 * @return
	 */
	private JPanel createBidsPanel(){
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder("Bids/Orders"));
		panel.add(bidTable.getScrollContainer(), BorderLayout.CENTER);
		panel.setPreferredSize(new Dimension(100, 80));
		panel.setMinimumSize(new Dimension(100, 10));
		return panel;
	}

	private void createContactTable() {
		EclipseTableColumn[] cols = new EclipseTableColumn[1];

		// One input column validated by ContactCustomerValidation, which narrows lookups to the
		// selected customer.
		cols[0] = TableColumnFactory.createInputTableColumn(CONTACTS, new ContactCustomerValidation(), -1, true, false, true, 25);
		contactTable = new EclipseTable(cols, true, true, true, false){
			@Override
			protected void createInsDelActions(){
				// Insert Row does nothing; contacts are added by typing into the grid or through
				// Select Contacts.
				insert_row_action = new AbstractAction("Insert Row"){
					@Override
					public void actionPerformed(ActionEvent e){
						// Do nothing
					}
					@Override
					public boolean isEnabled(){
						return true;
					}
				};
				// Delete Row goes through deleteContact so the customer's stored list is updated
				// along with the grid.
				delete_row_action = new AbstractAction("Delete Row"){
					@Override
					public void actionPerformed(ActionEvent e) {
						int row = contactTable.getSelectedRow();
						if (row >= 0) {
							deleteContact( row );
						}
					}
					@Override
					public boolean isEnabled(){
						return true;
					}
				};
			}
		};
		contactTable.addTableInputChangeListener(this);
		contactTable.addPopupItem("Select Contacts", this, false, false);
		contactTable.addPopupItem("Contact Maintenance", this, false, false);
		contactTable.setHelpID("contactTable");
		addViewOnlyComponent(contactTable);
		contactTable.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				super.focusGained(e);
				// Marks the contact grid as the source of the next table edit.
				customerHasFocus = false;
			}
		});
	}

	protected void deleteContact( int row ){
		// Needs a selected customer. Removes the first stored contact with the row's ID, writes
		// the list back to that customer, then deletes the grid row. A row whose ID is not in the
		// stored list is still removed from the grid.
		int cusRow = customerTable.getSelectedRow();
		if (cusRow < 0)
			return;
		String id = contactTable.getIDValueAtAbsolute(row,0);
		EDynArray contacts = new EDynArray();
		// Remove item from the selected customer contacts
		contacts = customerTable.getAdditionalData(ADDL_CONTACT, cusRow);
		int cnt = contacts.dcount(1);
		for (int pos = 1; pos <= cnt; pos++) {
			if (contacts.get(1, pos, 1).equals(id)){
				contacts.delete(1, pos);
				break;
			}
		}
		customerTable.setAdditionalData(ADDL_CONTACT, contacts, cusRow);
		// Delete the contact from the grid
		contactTable.deleteRow(row);
		changed = true;
	}
	/**
	 * Setup all the attributes that are associated with the customer.
	 */
	private void createCustomerTable() {
		EclipseTableColumn[] cusCols = new EclipseTableColumn[1];
		// One unnamed input column validated as a customer. Column 0 holds the ID and display that
		// the rest of the class reads.
		cusCols[0] = TableColumnFactory.createInputTableColumn("", new CustomerValidation(), -1, true, false, true, 25);

		customerTable = new EclipseTable(cusCols, true, true, true, false){
			@Override
			protected void createInsDelActions(){
				// Insert Row follows the table's new_ok flag, while Delete Row is always enabled
				// and marks the job changed.
				insert_row_action = new AbstractAction("Insert Row"){
					@Override
					public void actionPerformed(ActionEvent e){
						int row = customerTable.getSelectedRow();
						customerTable.insertRow(row);
					}
					@Override
					public boolean isEnabled(){
						return new_ok;
					}
				};
				delete_row_action = new AbstractAction("Delete Row"){
					@Override
					public void actionPerformed(ActionEvent e) {
						int row = customerTable.getSelectedRow();
						if (row >= 0) {
							customerTable.deleteRow(row);
							JobBidMaintenance.this.changed = true;
						}
					}
					@Override
					public boolean isEnabled(){
						return true;
					}
				};
			}
		};
		customerTable.addTableInputChangeListener(this);
		customerTable.addPopupItem("Customer Maintenance", this, false, false);
		customerTable.setHelpID("customerTable");
		addViewOnlyComponent(customerTable);
		customerTable.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				super.focusGained(e);
				// Gaining focus routes table edits to the customer branch and shows the selected
				// row's detail.
				customerHasFocus = true;
				int row = customerTable.getSelectedRow();
				if (row < 0)
					return;
				displayCustomerDetail(row);
			}
		});
		// Selection changes also reload the detail, so moving between rows with focus already in
		// the grid updates the right-hand panels.
		customerTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int row = customerTable.getSelectedRow();
				if (row < 0)
					return;
				displayCustomerDetail(row);
			}
		});
	}

	/**
	 * Setup all the attributes that are associated with the vendor.
	 */
	private void createVendorTable() {
		EclipseTableColumn[] venCols = new EclipseTableColumn[1];
		// Same customer-validated column as the customer grid. It gets no listener and is not
		// registered for view-only mode.
		venCols[0] = TableColumnFactory.createInputTableColumn("", new CustomerValidation(), -1, true, false, true, 25);

		vendorTable = new EclipseTable(venCols, false, false, true, false);
		vendorTable.setHelpID("vendorTable");
	}

	/**
	 * Create the table with the bids of the selected customer.
	 */
	private void createBidTable(){
		// Eight columns with two views. Main View shows order, bill-to customer, total, ship date
		// and status.
		EclipseTableColumn[] cols = new EclipseTableColumn[8];
		cols[0]=  TableColumnFactory.createReadOnlyColumn("Order", false, 10);
		cols[1] = TableColumnFactory.createReadOnlyColumn( "Bill-To Customer", false, 25);
		cols[2] = TableColumnFactory.createNumberColumn("Total Amount", 2, 2, false, 10);
		cols[3] = TableColumnFactory.createDateColumn( "Ship Date", false, 8);
		cols[4] = TableColumnFactory.createReadOnlyColumn("Status", false, 10);
		cols[5] = TableColumnFactory.createNumberColumn("Sales $", 10, 2, 0, true, 10);
		cols[6] = TableColumnFactory.createNumberColumn("COGS", 15, 2, 0, true, 15);
		cols[7] = TableColumnFactory.createNumberColumn("GP %", 5, 2, 0, true, 5);

		TableView[] views = new TableView[2];
		views[0] = new TableView( "Main View", new int[] { 0, 1, 2, 3, 4 } );
		// Users with the COGS.VIEW key get Sales, COGS and GP %; others get the same view without
		// the COGS column.
		if (Authorization.checkKey("COGS.VIEW"))
			views[1] = new TableView( "Sales/COGS/GP%", new int[] { 0, 1, 5, 6, 7 } );
		else
			views[1] = new TableView( "Sales/GP%", new int[] { 0, 1, 5, 7} );

		// viewManager is shared with createPOTable, which replaces it, so after setInputs the
		// field refers to the PO grid's manager.
		viewManager = new DefaultViewManager( cols, views, this );
		bidTable = new EclipseTable( viewManager, false, false, true, false );

		bidTable.addPopupItem("Edit Bid", this, false, false);
		bidTable.addPopupItem("View Bid", this, false, false);
		bidTable.addPopupItem("Copy Bid", this, false, false);
		bidTable.setHelpID("bidTable");
	}

	/**
	 * Create the table with the purchase orders of the job.
	 */
	private void createPOTable(){
		EclipseTableColumn[] cols = new EclipseTableColumn[8];
		cols[0]=  TableColumnFactory.createReadOnlyColumn("Order", false, 10);
		cols[1] = TableColumnFactory.createReadOnlyColumn( "Vendor", false, 25);
		cols[2] = TableColumnFactory.createNumberColumn("Total Amount", 2, 2, false, 10);
		cols[3] = TableColumnFactory.createDateColumn( "Ship Date", false, 8);
		cols[4] = TableColumnFactory.createReadOnlyColumn("Status", false, 10);
		cols[5] = TableColumnFactory.createNumberColumn("Sales $", 10, 2, 0, true, 10);
		cols[6] = TableColumnFactory.createNumberColumn("COGS", 15, 2, 0, true, 15);
		cols[7] = TableColumnFactory.createNumberColumn("GP %", 5, 2, 0, true, 5);

		// The array is replaced before views[0] is set, so the main view lands in the final array.
		// With COGS.VIEW the second view shows only order, vendor and COGS.
		TableView[] views = new TableView[1];
		if (Authorization.checkKey("COGS.VIEW")){
			views = new TableView[2];
			views[1] = new TableView( "COGS", new int[] { 0, 1, 6} );
		}
		views[0] = new TableView( "Main View", new int[] { 0, 1, 2, 3, 4 } );

		viewManager = new DefaultViewManager( cols, views, this );
		poTable = new EclipseTable( viewManager, false, false, true, false );

		poTable.addPopupItem("Edit Purchase Order", this, false, false);
		poTable.addPopupItem("View Purchase Order", this, false, false);
		poTable.addPopupItem("Copy Purchase Order", this, false, false);

		poTable.setHelpID("poTable");
	}

	//--------------------------------------
	// Status Bar Methods
	//--------------------------------------

	/**
	 * Creates the Status Bar for the current window
	 */
	private EclipseStatusBar createStatusBar() {
		// The job ID and view-only labels are created here and must exist before clearDisplay and
		// setEditableFields write to them.
		jobIDLabel = new ELabel("jobID_lbl");
		viewOnlyLabel = new ELabel("viewOnly_lbl");
		viewOnlyLabel.setForeground(Color.red);

		statusBar = new EclipseStatusBar();
		statusBar.add("Job ID: ", jobIDLabel, 1.0);
		statusBar.add("", viewOnlyLabel, 1.0);
		return statusBar;
	}

	//-------------------------------------------------------------
	// Menu Methods
	//-------------------------------------------------------------

	protected void createMenus() {
		// Save and Delete are registered as view-only components, so they follow the view-only
		// state with the other registered inputs. New, Next Item and Exit are not registered.
		menus = new EMenu[2];

		// File Menu
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("New", KeyEvent.VK_N, KeyEvent.VK_N, this, true, true);
		menus[0].addSeparator();
		menus[0].addItem("Next Item", KeyEvent.VK_I, KeyEvent.VK_PERIOD, this, true, true);
		EMenuItem saveMenuItem = menus[0].addItem("Save", KeyEvent.VK_S, KeyEvent.VK_S, this);
		addViewOnlyComponent(saveMenuItem);
		EMenuItem deleteMenuItem = menus[0].addItem("Delete", KeyEvent.VK_D, KeyEvent.VK_D, this);
		addViewOnlyComponent(deleteMenuItem);
		menus[0].addSeparator();
		menus[0].addExitItem(this);

		// Edit Menu
		menus[1] = new EMenu("Edit", 'E');
		menus[1].addSeparator();
		// Each Edit menu label is a command string handled by actionPerformed.
		menus[1].addItem("Sales Opportunity Maintenance", KeyEvent.VK_Y, 0, this);
		menus[1].addSeparator();
		menus[1].addItem("Customer Maintenance", 's', 0, this);
		menus[1].addItem("Contact Maintenance", 'n', 0, this);
		menus[1].addItem("Decision Maker Maintenance", KeyEvent.VK_D, 0, this);
		menus[1].addSeparator();
		menus[1].addItem("Edit Bid", KeyEvent.VK_B, 0, this);
		menus[1].addItem("Copy Bid", KeyEvent.VK_C, 0, this);
		menus[1].addSeparator();
		menus[1].addItem("Edit Purchase Order", KeyEvent.VK_P, 0, this);
		menus[1].addItem("Copy Purchase Order", KeyEvent.VK_O, 0, this);
	}

	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	@Override
	public Component[] getExternalMenus() {
		// Returns the array from the latest createMenus call; UpdateContacts.initContent also
		// rebuilds it.
		return menus;
	}
	/**
	 * This class limits the contacts that can be selected to those of
	 * the selected customer.
	 *
	 */
	public class ContactCustomerValidation extends ContactValidation {
		public ContactCustomerValidation(){
			super("S:VERF.CONTACT.ID","");
		}
		@Override
		public int validate(InputField field, Object word, boolean help,
				String validation_mode) {
			// With a customer selected, ",custID" is appended to the lookup string, limiting
			// contacts to that customer. With no selection, the last string set stays in use. A
			// selected row with an empty customer ID returns 1 without a lookup.
			int row = customerTable.getSelectedRow();
			if (row >= 0) {
				String custID = customerTable.getIDValueAtAbsolute(row,0);
				if (custID.isEmpty()){
					return 1;
				}
				super.setValidationString("S:VERF.CONTACT.ID,"+custID);
			}
			// Help requests pass an empty word to the base lookup.
			if (help)
				word = "";
			return super.validate(field, word, help, validation_mode);
		}
	}

	/**
	 * This class allows adding the List data onto the Awarded To input field
	 * in order to look it up.
	 *
	 */
	public class JobAwardedToValidation extends DataValidation {
		@Override
		public int validate(InputField field, Object word, boolean help, String validation_mode) {
			// set the current customers in the ID and Display List
			EDynArray id_list = new EDynArray();
			EDynArray display_list = new EDynArray();
			int row;
			String id;
			// The ID and display lists are rebuilt from the customer grid on every validation, so
			// customers just added are offered at once. Positions are row+1, so blank rows leave
			// empty gaps.
			int totalRows = customerTable.getRowCount();
			for (row = 0; row < totalRows; row++) {
				id = customerTable.getIDValueAtAbsolute(row, 0).toString();
				if (!id.isEmpty()) {
					id_list.set(1, row + 1, id);
					display_list.set(1, row + 1, customerTable.getDisplayValueAtAbsolute(row, 0).toString());
				}
			}
			super.setDataList(id_list, display_list);
			return super.validate(field, word, help, validation_mode);
		}
	}

	//-------------------------------------------------------------
	// Variables
	//-------------------------------------------------------------
	private boolean origViewOnly = false;
	/**
	 * Working mode: starts as origViewOnly, may be replaced by getJobData, and is reset by
	 * clearDisplay.
	 */
	private boolean viewOnly;
	/**
	 * True after the customer grid gains focus and false after the contact grid does; it routes
	 * table edits.
	 */
	private boolean customerHasFocus;
	/**
	 * Unsaved-edit flag, cleared only by a successful saveJobData or by clearDisplay.
	 */
	private boolean changed;

	private Ledger ledger;
	private DefaultViewManager viewManager;

	private JSplitPane customerSplitPane;
	private EclipseCollapsiblePane customerDetailPane;

	/**
	 * Operation codes sent in argument 0 of JOB.BID.UPDATE.DATA.
	 */
	private static final int OPT_NEW = 1;
	private static final int OPT_SAVE = 2;
	private static final int OPT_UPDATE = 3;
	private static final int OPT_UNLOCK = 4;
	private static final int OPT_DELETE = 5;

	// Variables for accessing the job bid main table
	private static final int JOB_NAME = 1;
	/**
	 * Attribute positions in the job record, read by getJobData and written by buildJobData.
	 */
	private static final int JOB_ADDR = 2;
	private static final int JOB_CITY = 3;
	private static final int JOB_STATE = 4;
	private static final int JOB_ZIP = 5;
	private static final int JOB_SORTBY = 6;
	private static final int JOB_KEYWORDS = 7;
	private static final int JOB_AWARD_DT = 8;
	private static final int JOB_NOTES = 9;
	private static final int JOB_BIDS = 10;
	private static final int JOB_AWARD_CODE = 11;
	private static final int JOB_AWARDED_TO = 12;
	private static final int JOB_CNS = 13; // All Customer IDs
	private static final int JOB_CN_BIDS = 14;
	private static final int JOB_CN_NOTES = 15;
	private static final int JOB_CN_CONTACTS = 16;
	private static final int JOB_CN_DEC_MKR = 17; // Decision maker for the customer
	private static final int JOB_VNS = 18;
	private static final int JOB_VN_BIDS = 19;
	private static final int JOB_VN_NOTES = 20;

	/**
	 * Keys for per-row additional data on the customer and vendor grids.
	 */
	private static final String ADDL_DEC_MKR = "Mkr";
	private static final String ADDL_CONTACT = "Cnt";
	private static final String ADDL_CUS_NOTE = "Note";
	private static final String ADDL_BIDS = "Bids";
	/**
	 * ADDL_VEN_NOTE and ADDL_CUS_NOTE hold the same string.
	 */
	private static final String ADDL_VEN_NOTE = "Note";
	private static final String ADDL_POS = "POs";
	/**
	 * The key order must match the order of the values passed with these keys in getJobData and
	 * clearDisplay.
	 */
	Object[] cusAddlKeys = {ADDL_BIDS,ADDL_CUS_NOTE,ADDL_CONTACT,ADDL_DEC_MKR};
	Object[] venAddlKeys = {ADDL_POS,ADDL_CUS_NOTE};

	private static final String CONTACTS = "Contacts";
	private static final String CLASS_NAME = JobBidMaintenance.class.getName();
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

	//-------------------------------------------------------------
	// Component Variables
	//-------------------------------------------------------------
	private ELabel jobIDLabel;
	private ELabel viewOnlyLabel;

	/**
	 * Besides the visible rows, customerTable holds each customer's additional data, which
	 * buildJobData reads on save.
	 */
	private EclipseTable customerTable;
	private EclipseTable vendorTable;
	private EclipseTable bidTable;
	private EclipseTable poTable;
	private EclipseTable contactTable;

	// The main job bid id
	private String jobID;
	/**
	 * Last record loaded or saved; buildJobData starts from it.
	 */
	private EDynArray origJobData;

	// all other inputs
	private InputField jobNameField;
	private AddressInformation jobAddressInfo;
	private AddressInputArea jobAddressField;
	private ZipCodeValidator jobAddressVerf;
	private InputField jobCityField;
	private InputField jobStateField;
	private ZipcodeInputField jobZipField;
	private InputField jobSortbyField;
	private InputField jobKeywordsField;
	private DateInput jobAwardDateField;
	private InputField jobAwardCodeField;
	private InputField jobAwardedToField;
	private TextAreaInput jobNoteText;

	private TextAreaInput customerNoteText;
	private JLabel customerLabel;
	private JPanel customerLabelPanel;
	private InputField customerDecisionMakerField;
	private EclipseCheckBox viewAll;
	// Buttons
	private EButton newButton;
	private EMenu[] menus;
	private EclipseStatusBar statusBar;
}
