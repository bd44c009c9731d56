package com.obnedor.queues;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.PrintSubroutine;
import com.obnedor.SearchItemDialog;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.calltracking.SearchListener;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.Validation;
import com.obnedor.inputs.YNValidation;
import com.obnedor.inquiry.ARInquiry;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.messaging.MessageEvent;
import com.obnedor.messaging.MessageListener;
import com.obnedor.orderentry.OEPrintOptions;
import com.obnedor.orderentry.sales.SOECreditOverride;
import com.obnedor.reports.ReportPrintJob;
import com.obnedor.table.DefaultViewManager;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.EclipseTableColumn;
import com.obnedor.table.TableColumnFactory;
import com.obnedor.table.TableInputChangeEvent;
import com.obnedor.table.TableInputChangeListener;
import com.obnedor.table.TableSortDescriptor;
import com.obnedor.table.TableView;
import com.obnedor.threading.EclipseThreadWorker;
import com.obnedor.widgets.files.WidgetParameters;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

/**
 * This class displays a list of open orders
 */
public class OpenOrderReviewQueue extends ContentPane implements ActionListener, InputChangeListener,
		TableInputChangeListener, SearchListener, MessageListener {

	protected String location;

	protected BranchInputField ship_br_field;

	protected BranchInputField price_br_field;

	protected InputField sel_items_field;

	protected InputField credit_manager_field;

	protected DefaultViewManager view_manager;

	protected EclipseTable table;

	protected SearchItemDialog search_dialog;

	protected TableSortDescriptor last_sort;

	protected JMenuItem[] menu_items;

	@Override
	public ContentPane getMessageReceiverContentPane() {
		return null;
	}

	/**
	 * Constructs a new OpenOrderReviewQueue object. This is the default constructor.
	 */
	public OpenOrderReviewQueue() {
		this(null, null, null);
	}

	/**
	 * Constructs a new OpenOrderReviewQueue object that copies from the selected parameters widget.
	 *
	 * @param param the parameters widget to copy.
	 */
	public OpenOrderReviewQueue(WidgetParameters param) {
		this();
		this.param = param;
	}

	/**
	 * Constructs a new OpenOrderReviewQueue object with the selected preset parameters.
	 *
	 * @param ship_branch the requested shipping branch.
	 * @param selection selection from the queue to begin with.
	 * @param price_branch the requested price branch.
	 */
	public OpenOrderReviewQueue(String ship_branch, String selection, String price_branch) {
		passed_ship_branch = ship_branch;
		passed_selection = selection;
		passed_price_branch = price_branch;
		setTitle("Open Order Status Review Queue");
	}

	/**
	 * Does this content pane override the menu bar.
	 *
	 * @return true if the implementing class defines menus to be used by the main class
	 */
	@Override
	public boolean hasExternalMenus() {
		return true;
	}

	/**
	 * Returns a list of menus.
	 *
	 * @return javax.swing.JMenu[]
	 */
	@Override
	public Component[] getExternalMenus() {
		// Item indices returned by getItem count separators, so menus[1] holds View Order at 8,
		// Edit Order at 9 and A/R Inquiry at 10, because the separator takes index 7.
		EMenu[] menus = new EMenu[3];
		menus[0] = new EMenu("File", 'F');
		menus[0].addItem("Print", KeyEvent.VK_P, 0, this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 120, 0, this);

		menus[1] = new EMenu("Order", 'O');
		menus[1].addItem("Confirm Print", KeyEvent.VK_C, 0, this);
		menus[1].addItem("Re-print", 112, 0, this);
		menus[1].addItem("Release Hold", KeyEvent.VK_R, 0, this);
		menus[1].addItem("Clear Hold", 108, 0, this);
		menus[1].addItem("Credit Override", KeyEvent.VK_O, 0, this);
		menus[1].addItem("Picking Confirmation", KeyEvent.VK_N, 0, this);
		menus[1].addItem("Approve/Deny Export", KeyEvent.VK_A, 0, this);
		menus[1].addSeparator();
		menus[1].addItem("View Order", 119, KeyEvent.VK_W, this);
		menus[1].addItem("Edit Order", KeyEvent.VK_E, 0, this);
		menus[1].addItem("A/R Inquiry", KeyEvent.VK_I, 0, this);

		// These are the items that depend on a table row; clearData disables them all and addRow
		// enables them again when the first row arrives, so an entry added here must also be added
		// to a menu or the loops over this array fail.
		menu_items = new JMenuItem[11];
		menu_items[0] = menus[0].getItem(0);
		menu_items[1] = menus[1].getItem(0);
		menu_items[2] = menus[1].getItem(1);
		menu_items[3] = menus[1].getItem(2);
		menu_items[4] = menus[1].getItem(3);
		menu_items[5] = menus[1].getItem(8);
		menu_items[6] = menus[1].getItem(9);
		menu_items[7] = menus[1].getItem(4);
		menu_items[8] = menus[1].getItem(5);
		menu_items[9] = menus[1].getItem(10);
		menu_items[10] = menus[1].getItem(6);

		menus[2] = new EMenu("Options", 'P');
		menus[2].addItem("Set Preferred Search Length", KeyEvent.VK_P, 0, this);

		return menus;
	}

	/**
	 * Acts upon an ActionEvent.
	 *
	 * @param evt the ActionEvent to act upon.
	 */
	public void actionPerformed(ActionEvent evt) {
		// Exit and the search length dialog run directly on the calling thread; every other
		// command is handed to the task manager so the subroutine calls and dialogs it triggers
		// run as a submitted task.
		final String cmd = evt.getActionCommand();

		if (cmd.equals("Exit")) {
			closeWindow();
		} else if (cmd.equals("Set Preferred Search Length")) {
			if (search_dialog != null) {
				search_dialog.setPreferedSearchLength(this, true);
			}
		} else {
			Runnable task = new Runnable() {
				public void run() {
					actionPerformedTask(cmd);
				}
			};
			getTaskManager().submitTask(task);
		}
	}

	/**
	 * Performs the task associated with an ActionEvent.
	 *
	 * @param cmd the ActionEvent command string.
	 */
	private void actionPerformedTask(String cmd) {
		if (cmd.equals("Update")) {
			displayData();
		} else if (cmd.equals("Print")) {
			printQueue();
		} else if (cmd.equals("View Order")) {
			viewOrder(true);
		} else if (cmd.equals("Edit Order")) {
			viewOrder(false);
		} else if (cmd.equals("A/R Inquiry")) {
			arInquiry();
		} else if (cmd.equals("Confirm Print")) {
			confirmPrint();
		} else if (cmd.equals("Release Hold")) {
			releaseHold();
		} else if (cmd.equals("Clear Hold")) {
			clearHold();
		} else if (cmd.equals("Re-print")) {
			reprintInvoice();
		} else if (cmd.equals("Credit Override")) {
			editCreditOverride();
		} else if (cmd.equals("Picking Confirmation")) {
			confirmPick();
		} else if (cmd.equals("Approve/Deny Export")) {
			// Only 0 (Approve) and 1 (Deny) act; Cancel or closing the dialog returns any other
			// value and does nothing.
			String[] vals = { "Approve", "Deny", "Cancel" };
			int retVal = EclipseOptionPane.showOptionDialog("approve/deny", this,
					"Would you like to approve or deny this export order?", "Export Approval",
					EclipseOptionPane.QUESTION_MESSAGE, vals, 0);
			if (retVal == 0) {
				doExport(true);
			} else if (retVal == 1) {
				doExport(false);
			}
		}
	}

	/**
	 * Opens the credit override screen for the selected order.
	 */
	protected void editCreditOverride() {
		int row = table.getSelectedRow();
		if (row < 0)
			return;
		// The IDS entry holds several fields joined by "~"; the second one is the order id used by
		// every action in this class.
		String tmp = table.getAdditionalData(IDS, row).toString();
		String id = Tools.field(tmp, "~", 2);
		String orderID = getOrderID(id);
		// The order part goes to Ledger.readLedger, while the gen part is passed on to the credit
		// override screen.
		String oid = Tools.field(orderID, ".", 1);
		String gid = Tools.field(orderID, ".", 2);
		if (oid.equals(""))
			return;
		EDynArray errors = new EDynArray();
		Ledger order = Ledger.readLedger(this, oid, false, errors);
		if (order != null) {
			boolean viewOnly = false;
			// A read that reports errors still returns a ledger, so the screen is opened, but only
			// in view-only mode.
			if (!errors.equals("")) {
				EclipseOptionPane.showErrorMessage("OpenOrderReviewQueue.editCreditOverride", this, errors
						+ ".  Credit override screen set to view only.");
				// set the view only flag to true
				viewOnly = true;
			}
			// The ledger is unlocked before the dialog opens unless it was already locked by
			// someone else beforehand, so this screen does not keep the lock while the user works.
			if (!order.isPrevLock())
				order.unlock();
			SOECreditOverride sco = new SOECreditOverride(oid, 0, gid, viewOnly);
			String ret = EclipseWindowController.showDialog(this, sco, true);

			if (ret != null && ret.equals("UPDATE")) {
				boolean is_denied = sco.getIsDenied();

				try {
					boolean action_required = true;
					EclipseSubroutine sbr = new EclipseSubroutine("JAVA.SOE.CRED.OVRD.CHK", 8);
					EDynArray msgs = new EDynArray();
					EDynArray resps = new EDynArray();

					// The subroutine is called again for as long as it reports that action is
					// still required; each pass sends back the messages it returned and the
					// responses collected by handleMessages.
					while (action_required) {
						sbr.setArg(0, id);
						sbr.setArg(1, is_denied);
						sbr.setArg(4, msgs);
						sbr.setArg(5, resps);
						sbr.call();

						boolean del_line = Tools.uniBoolean(sbr.getArg(3));
						boolean relIt = Tools.uniBoolean(sbr.getArg(7));
						String msg = sbr.getArg(2);
						msgs = new EDynArray(sbr.getArg(4));
						action_required = Tools.uniBoolean(sbr.getArg(6));

						if (!msg.equals(""))
							EclipseOptionPane.showErrorMessage("editCreditOverride", this, msg);
						// The release runs in this same task and not as a new one, so its prompts
						// and printing finish before the loop goes on.
						if (relIt)
							releaseHoldImpl(row, id); // not async

						// A denied or deleted order leaves the queue unless the subroutine also
						// released it; the row index was taken before the loop, so it is only
						// valid while the table has not been reloaded.
						if ((del_line || is_denied) && !relIt) {
							table.deleteRow(row);
						} else if (action_required) {
							handleMessages(msgs, resps, id);
						}
					}
				} catch (Exception e) {
					String msg = "Error encountered while calling JAVA.SOE.CRED.OVRD.CHK.";
					String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
					LOGGER.error(msg, e, addlInfo);
				}
			}
		}
	}

	/**
	 * Confirm the pick of the order
	 */
	private void confirmPick() {
		int row = table.getSelectedRow();

		if (row >= 0) {
			String tmp = table.getAdditionalData(IDS, row).toString();
			String id = Tools.field(tmp, "~", 2);
			String orderID = getOrderID(id);
			String oid = Tools.field(orderID, ".", 1);
			String gid = Tools.field(orderID, ".", 2);

			if (!oid.equals("")) {
				// The pick screen receives the order id with the gen padded to four characters,
				// not the plain number built by getOrderID.
				orderID = oid;
				orderID = orderID + "." + Tools.padRight(gid, '0', 4);
				WarehousePickingConfirmation pickOID = new WarehousePickingConfirmation(orderID);
				EclipseWindowController.showDialog(this, pickOID, true);
			}

		}
	}

	/**
	 * This method handles messages it calls a proper dialog and will populate responses in the EDynamic array
	 *
	 * @param msgs EDynamic msgs
	 * @param resps EDynamic resps
	 * @param oid the order id.
	 */
	protected void handleMessages(EDynArray msgs, EDynArray resps, String oid) {
		// Each message is matched to its response by position, so resps slot i answers msgs slot i
		// whatever type the message has.
		int ct = msgs.dcount();
		for (int i = 1; i <= ct; i++) {
			int pos = i;
			String key = msgs.toString(i, 1);
			if (key.equals("CHANGE.SHIP.DATE")) {
				int ret_val = EclipseOptionPane.showConfirmDialog("handleMessages(1)", this, "Change Ship Date?",
						"Change Date", EclipseOptionPane.YES_NO_OPTION);
				// Only a return of 6 opens the date prompt; any other answer leaves the response
				// slot unchanged.
				if (ret_val == EclipseOptionPane.YES_OPTION) {
					DateInput d_inp = new DateInput("Ship Date");
					d_inp.setPreferredWidth(10);

					EDynArray date = EclipseOptionPane.showInputDialog("handleMessages(2)", this, "New Ship Date",
							d_inp, "Change Ship Date");
					resps.set(pos, date.toString(1, 1, 1));
				}
			} else if (key.equals("OE.OVERCOMMIT.STOCK")) {
				Ledger order = Ledger.readLedger(this, oid, true, new EDynArray());
				String logMsg = "Overcommitted Inventory - Changed Shipdate from ";
				logMsg += ToolsDateTime.convertEclipseDate(msgs.toString(i, 2)) + " to ";
				logMsg += ToolsDateTime.convertEclipseDate(ToolsDateTime.convertDateJavaToEclipse(Calendar
						.getInstance().getTime()));
				String prompt = "overcommit inventory - available : "
						+ ToolsDateTime.convertEclipseDate(msgs.toString(i, 2));
				// The gen and line ids for the authorization come from the response array, not
				// from the message.
				int gen = Tools.uniInt(resps.get(i, 2));

				EDynArray ldids = new EDynArray(resps.get(i, 3));
				String ok = OrderTools.isUserAuthorized(prompt, "OE.OVERCOMMIT.STOCK", this, 0, logMsg, order, "", gen,
						ldids.raise(2));
				msgs.set(pos, "OE.OVERCOMMIT.STOCK");
				resps.set(pos, 1, ok);
				// An empty authorization stops processing the remaining messages, so any later
				// message in this pass gets no response.
				if (ok.equals(""))
					return;
			} else if (key.equals("LOCATION.OVERRIDE")) {
				location = msgs.toString(i, 2);
				EDynArray opts = msgs.raise(i, 3, 1);
				// With no alternative locations the user is only told where the ticket prints and
				// no response is stored.
				if (opts.dcount(1) < 1)
					EclipseOptionPane.showMessageDialog("Printer Notification", this, "Pick ticket will print at "
							+ location);
				else {
					boolean is_question_loop_done = false;
					while (!is_question_loop_done) {
						is_question_loop_done = true;
						String prompt = "Pick ticket will print at " + location + ".\nDo you wish to change the location?";
						int ret = EclipseOptionPane.showConfirmDialog("handleMessages(3)", this, prompt,
								"Confirm Location", EclipseOptionPane.YES_NO_OPTION);
						if (ret == EclipseOptionPane.YES_OPTION) {
							DataValidation locs = new DataValidation(opts, opts);
							InputField field = new InputField("Printer Location", locs, -1, true);
							field.setPreferredWidth(10);
							field.setValue(opts.toString(1, 1));
							EDynArray new_loc = EclipseOptionPane.showInputDialog("handleMessages(4)", this,
									"Select new printer location", field, "Printer Location");
							String new_loc_string = new_loc.toString(1, 1, 1);
							// An empty selection repeats the question instead of storing a blank
							// location.
							if (new_loc_string.length() == 0) {
								is_question_loop_done = false;
								continue;
							}
							location = new_loc_string;
							resps.set(i, location);
						} else if (ret == EclipseOptionPane.NO_OPTION)
							resps.set(i, "");
						else
							// cancel was selected
							resps.set(i, "F12");
					}
				}
				msgs.set(i, "LOCATION.OVERRIDE");
			} else if (key.equals("SOE.CREDIT.RELEASE")) {
				int req_level = msgs.toInt(i, 2);

				Ledger order = Ledger.readLedger(this, oid, false, new EDynArray());
				if (order != null) {
					// The required authorization level comes from the second value of the message.
					String ok = OrderTools.isUserAuthorized("release a credit hold.", "SOE.CREDIT.RELEASE", this,
							req_level, null, order);
					msgs.set(pos, key);
					resps.set(pos, ok);

					if (!order.isPrevLock())
						order.unlock();
				}
			}
		}
	}

	/**
	 * Builds the order id with the gen written as a plain number.
	 */
	private String getOrderID(String id) {
		// Rebuilds "order.gen" with the gen passed through uniInt, so a gen written with leading
		// zeros comes out as a plain number.
		String orderID = "";
		String oid = Tools.field(id, ".", 1);
		String gid = "" + Tools.uniInt(Tools.field(id, ".", 2));
		orderID = oid + "." + gid;

		return orderID;
	}

	/**
	 * Dummy fall through method to deleteLineImpl. Necessary to allow overriding this method and still be able to call the implementation in this
	 * class.
	 */
	protected void deleteLine() {
		deleteLineImpl();
	}

	/**
	 * Deletes line.
	 */
	protected void deleteLineImpl() {
		int row = table.getSelectedRow();

		if (row < 0) {
			EclipseOptionPane.showErrorMessage("deleteLineImpl", this, "You must select a row first.");
			return;
		}

		// The row is removed from the table only after the subroutine returns without throwing.
		String id = Tools.field(table.getAdditionalData(IDS, row), "~", 2);

		try {
			EclipseSubroutine subr = new EclipseSubroutine("SOE.PRINT.REVIEW.DEL.LINE", 1);
			subr.setArg(0, id);
			subr.call();
			table.deleteRow(row);
		} catch (Exception e) {
			String msg = "Error encountered while calling SOE.PRINT.REVIEW.DEL.LINE.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/**
	 * Dummy fall through method to reprintInvoiceImpl. Necessary to allow overriding this method and still be able to call the implementation in
	 * this class.
	 */
	protected void reprintInvoice() {
		reprintInvoiceImpl();
	}

	/**
	 * Reprints the selected invoice.
	 */
	protected void reprintInvoiceImpl() {
		int row = table.getSelectedRow();

		if (row < 0) {
			EclipseOptionPane.showErrorMessage("reprintInvoiceImpl(1)", this, "You must select a row first.");
			return;
		}

		String id = Tools.field(table.getAdditionalData(IDS, row), "~", 2);

		Ledger order = Ledger.readLedger(this, id, false, new EDynArray());
		if (order != null) {
			try {
				// An order with no invoice id cannot be reprinted; the lock taken by readLedger is
				// released in both branches by the finally block.
				if (order.getField(Ledger.INVOICE_ID).equals(""))
					EclipseOptionPane.showErrorMessage("reprintInvoiceImpl(2)", this, "This order has not been invoiced.");
				else {
					OEPrintOptions dialog = new OEPrintOptions(order, "T", "", order.getGen());
					EclipseWindowController.showDialog(this, dialog, true);
				}
			} finally {
				if (!order.isPrevLock())
					order.unlock();
			}
		}
	}

	protected void doExport(boolean approved) {
		// The export authorization key is checked before the row, so an unauthorized user is
		// refused even with nothing selected.
		boolean expAllowed = Authorization.checkKey("SOE.EXPORT.ALLOWED");
		if (!expAllowed) {
			EclipseOptionPane.showErrorMessage("releaseExport(0)", this, "You are not authorized to take action on export items.");
			return;
		}
		int row = table.getSelectedRow();

		if (row < 0) {
			EclipseOptionPane.showErrorMessage("releaseExport(1)", this, "You must select a row first.");
			return;
		}

		String type = table.getAdditionalData(TYPES, row).toString();

		if (!type.equals("Export")) {
			EclipseOptionPane.showErrorMessage("releaseExport(2)", this, "This item is not an export order.");
			return;
		}

		try {
			String id = Tools.field(table.getAdditionalData(IDS, row), "~", 2);

			EclipseSubroutine subr = new EclipseSubroutine("SOE.EXPORT.RELEASE", 4);
			subr.setArg(0, id);
			// Approval is sent as "1" and denial as an empty string.
			subr.setArg(1, approved ? "1" : "");
			subr.call();

			String err = subr.getArg(2);
			if (!err.equals("")) {
				EclipseOptionPane.showErrorMessage("exportReleaseError", this, err);
				return;
			}
		} catch (SessionException e) {
			LOGGER.error("Error encountered calling SOE.EXPORT.RELEASE", e);
			return;
		}

		table.deleteRow(row);
	}

	/**
	 * Clears the hold on the selected order.
	 */
	protected void clearHold() {

		int row = table.getSelectedRow();

		if (row < 0) {
			EclipseOptionPane.showErrorMessage("clearHold(1)", this, "You must select a row first.");
			return;
		}

		String type = table.getAdditionalData(TYPES, row).toString();

		// These four types count as holds; Export and the other selections are refused here and in
		// releaseHold.
		if (!(type.equals("Credit") || type.equals("Unavailable") || type.equals("Waiting-IP") || type.equals("Via Review"))) {
			EclipseOptionPane.showErrorMessage("clearHold(2)", this, "This item is not on hold");
			return;
		}
		deleteLine();
	}

	/**
	 * Releases the selected order from status.
	 */
	protected void releaseHold() {
		int row = table.getSelectedRow();

		if (row < 0) {
			EclipseOptionPane.showErrorMessage("releaseHoldImpl(1)", this, "You must select a row first.");
			return;
		}

		String type = table.getAdditionalData(TYPES, row).toString();

		if (!(type.equals("Credit") || type.equals("Unavailable") || type.equals("Waiting-IP") || type.equals("Via Review"))) {
			EclipseOptionPane.showErrorMessage("releaseHoldImpl(2)", this, "This item is not on hold");
			return;
		}

		String id = Tools.field(table.getAdditionalData(IDS, row), "~", 2);
		releaseHoldImpl(row, id);
	}

	/**
	 * This method does the work to release hold
	 *
	 * @param row the table row of the order.
	 * @param id the order id.
	 */
	protected void releaseHoldImpl(int row, String id) {
		try {
			boolean action_required = true;
			// The subroutine is called repeatedly while it reports action required, carrying
			// messages and responses between passes in arguments 3 and 4.
			EclipseSubroutine sbr = new EclipseSubroutine("JAVA.SOE.PRINT.REVIEW.REL", 10, true);
			EDynArray msgs = new EDynArray();
			EDynArray resps = new EDynArray();

			while (action_required) {
				sbr.setArg(0, id);
				sbr.setArg(3, msgs);
				sbr.setArg(4, resps);
				sbr.setArg(8, ""); // this is location info, a msg is passed back, an escape to breech a dialog or a location is passed in
				sbr.call();
				boolean del_line = Tools.uniBoolean(sbr.getArg(1));
				String err_msg = sbr.getArg(2);
				msgs = new EDynArray(sbr.getArg(3));
				resps = new EDynArray(sbr.getArg(4));
				action_required = Tools.uniBoolean(sbr.getArg(5));

				// a location received is a complete message
				if (!sbr.getArg(8).equals(""))
					location = sbr.getArg(8);

				// any message or error msg assume complete message and simply report it
				if (!err_msg.equals("")) {
					EclipseOptionPane.showErrorMessage("releaseHoldImpl(3)", this, err_msg);
					// An error mentioning "refresh" reloads the whole queue under the shared lock
					// before the loop goes on.
					if (err_msg.contains("refresh")) {
						// the same record could be processed from two different queues, hence the synchronized block
						synchronized (OpenOrderReviewQueue.REFRESH_LOCK) {
							displayDataImpl();
						}
					}
				}
				if (del_line) {
					table.deleteRow(row);
				} else if (action_required)
					handleMessages(msgs, resps, id);
			}

			// Getting data from subroutine
			EDynArray doc_ids = new EDynArray(sbr.getArg(6));
			EDynArray forms = new EDynArray(sbr.getArg(7));
			EDynArray locations = new EDynArray(sbr.getArg(9));

			// Print statements
			if (!doc_ids.toString().equals("")) {
				int docCnt = Tools.dcount(doc_ids, '\u00fe');

				for (int dCnt = 1; dCnt <= docCnt; dCnt++) {
					ReportPrintJob job = new ReportPrintJob(doc_ids.get(dCnt));
					job.setDeleteDocument("1");
					// A document's own location wins; otherwise the last known location of this
					// pane is used, and with neither the job keeps its default.
					String loc = locations.get(dCnt).toString();
					if (loc != null && !loc.equals(""))
						job.setPrinterLocation(loc);
					else if (location != null)
						job.setPrinterLocation(location);
					String form = forms.get(dCnt).toString();
					// Only the part after the first "#" is used as the form name.
					if (!form.equals(""))
						form = Tools.field(form, "#", 2);
					if (form != null && !form.equals(""))
						job.setForm(form);
					job.print(this, false);
				}
			}
		} catch (Exception e) {
			String msg = "Error encountered while calling JAVA.SOE.PRINT.REVIEW.REL.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/**
	 * Performs authorization check.
	 *
	 * @param data edynamic array message data.
	 */
	protected String isUserAuthorized(EDynArray data) {
		String key = data.get(2).toString();
		String prompt = data.get(3).toString();
		String user = Authorization.getAuthorization(this, prompt, key, 1);

		return user;
	}

	/**
	 * Shows prompt.
	 *
	 * @param data edynamic array data.
	 * @return a string containing the response, or F12 if cancelled.
	 */
	protected String inputPrompt(EDynArray data) {
		String validation_str = data.get(2).toString();
		Validation validation;

		if (validation_str.equals("YN"))
			validation = new YNValidation();
		else
			validation = new Validation(validation_str, "");

		int width = Tools.uniInt(data.get(3));
		EDynArray value = new EDynArray(Tools.raise(data.get(4)));
		// Value marks in the prompt text are shown as spaces.
		String prompt = data.get(5).toString().replace('\u00fd', ' ');
		InputField input = new InputField("", validation, -1, false);
		input.setValue(value);
		input.setPreferredWidth(width);

		EDynArray ans = EclipseOptionPane.showInputDialog("inputPrompt", this, prompt, input);

		// An empty answer is returned as "F12"; any other answer becomes "Y" or "N" from its first
		// value, whatever validation was used.
		if (ans.equals(""))
			ans.setValue("F12");
		else if (Tools.uniBoolean(ans.get(1)))
			ans.setValue("Y");
		else
			ans.setValue("N");

		return ans.toString();
	}

	/**
	 * Dummy fall through method to confirmPrintImpl. Necessary to allow overriding this method and still be able to call the implementation in
	 * this class.
	 */
	protected void confirmPrint() {
		confirmPrintImpl();
	}

	/**
	 * Confirms that the order has been printed.
	 */
	protected void confirmPrintImpl() {
		int row = table.getSelectedRow();

		if (row < 0) {
			EclipseOptionPane.showErrorMessage("confirmPrintImpl(1)", this, "You must select a row first.");
			return;
		}

		String type = table.getAdditionalData(TYPES, row).toString();
		String message;

		// Credit, Unavailable and Waiting-IP orders cannot be print-confirmed; all other types,
		// including Via Review, get a comment on the ledger and leave the queue.
		if (!(type.equals("Credit") || type.equals("Unavailable") || type.equals("Waiting-IP"))) {
			String id = Tools.field(table.getAdditionalData(IDS, row), "~", 2);
			Ledger led = Ledger.readLedger(this, Tools.field(id, ".", 1), false, new EDynArray());
			if (led != null) {
				OrderTools.addComment(led, "Sales Order Print confirmed by : " + EclipseSession.getUserID());
				if (!led.isPrevLock())
					led.unlock();
			}
			deleteLine();
		} else {
			message = "You cannot confirm that a " + type + " invoice has been printed.";
			EclipseOptionPane.showErrorMessage("confirmPrintImpl(2)", this, message);
		}
	}

	/**
	 * Displays the selected order in Sales Order Entry.
	 *
	 * @param view_only indicates whether the dialog should be launched in view only mode.
	 */
	protected void viewOrder(boolean view_only) {
		int row = table.getSelectedRow();

		if (row < 0) {
			EclipseOptionPane.showErrorMessage("viewOrder", this, "You must select a row first.");
			return;
		}

		String id = Tools.field(table.getAdditionalData(IDS, row), "~", 2);

		Tools.viewEditString(this, id, view_only);
	}

	/**
	 * Dummy fall through method to printQueueImpl. Necessary to allow overriding this method and still be able to call the implementation in this
	 * class.
	 */
	protected void printQueue() {
		printQueueImpl();
	}

	/**
	 * Opens A/R Inquiry for the customer of the selected order.
	 */
	protected void arInquiry() {
		int row = table.getSelectedRow();
		if (row < 0) {
			return;
		}
		String cn = table.getAdditionalData(CNS, row).toString();
		ARInquiry inq = new ARInquiry(cn);
		EclipseWindowController.createWindow(this, inq);
	}

	/**
	 * Prints the queue.
	 */
	protected void printQueueImpl() {
		try {
			PrintSubroutine subr = new PrintSubroutine(this, "SOE.PRINT.REVIEW.PRINT", 5);
			// Without a row argument getAdditionalData returns the ids of all rows, so the whole
			// queue is printed with the current selection values.
			subr.setArg(0, table.getAdditionalData(IDS));
			subr.setArg(1, sel_items_field.getID());
			subr.setArg(2, credit_manager_field.getID());
			subr.setArg(3, ship_br_field.getDisplayString());
			subr.setArg(4, price_br_field.getDisplayString());
			subr.setCopies(1);
			subr.setDeleteDocument("1");
			subr.setBlockOnPrint(true);
			subr.call();
		} catch (Exception e) {
			String msg = "Error encountered while calling SOE.PRINT.REVIEW.PRINT.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/**
	 * Dummy fall through method to updatePickerImpl. Necessary to allow overriding this method and still be able to call the implementation in
	 * this class.
	 * 
	 * @param row row where cell change happened.
	 * @param new_picker new picker id.
	 * @param old_picker old picker id.
	 */
	protected void updatePicker(int row, String new_picker, String old_picker) {
		updatePickerImpl(row, new_picker, old_picker);
	}

	/**
	 * Updates picker in the order ledger.
	 * 
	 * @param row row where cell change happened.
	 * @param new_picker new picker id.
	 * @param old_picker old picker id.
	 */
	protected void updatePickerImpl(int row, String new_picker, String old_picker) {
		String tmp_id = Tools.field(table.getAdditionalData(IDS, row), "~", 2);
		String id = Tools.field(tmp_id, ".", 1);
		// The gen is trimmed so it can be located among the ledger's gen ids.
		String gid = Tools.trim(Tools.field(tmp_id, ".", 2), '0', 1);

		EDynArray errs = new EDynArray();
		Ledger led = Ledger.readLedger(this, id, false, errs);
		// If the ledger cannot be read cleanly the picker cell is set back to the old value and
		// nothing is written.
		if (!errs.equals("")) {
			if (led != null && !led.isPrevLock())
				led.unlock();
			table.setValueAtAbsolute(old_picker, row, 7, false);
			return;
		}

		if (led != null) {
			try {
				EDynArray gids = led.getAllGensEField(Ledger.GEN_ID);
				// The picker is stored on the gen that matches this row, not on the first gen of
				// the order.
				int order_gen = Tools.locate(gid, gids, 1, 0);
				led.setField(Ledger.PICKER, order_gen, new_picker);

				OrderTools.addComment(led, "Picked by : " + new_picker);

				led.update(this);
			} finally {
				if (!led.isPrevLock()) {
					led.unlock();
				}
			}
		}
	}

	/**
	 * Dummy fall through method to displayDataImpl. Necessary to allow overriding this method and still be able to call the implementation in this
	 * class.
	 */
	protected void displayData() {
		displayDataImpl();
	}

	/**
	 * Displays the data in the table.
	 */
	protected void displayDataImpl() {
		// "ALL" in any case sends the display string; otherwise the branch ID is sent.
		String price_br = price_br_field.getDisplayString().toUpperCase();
		if (!price_br.equals("ALL"))
			price_br = price_br_field.getID();

		// The sort is saved before clearData so searchEnded can restore it on the new rows.
		last_sort = table.getSort();
		clearData();

		EDynArray select_data = new EDynArray();
		select_data.set(1, "2");
		select_data.set(2, sel_items_field.getID());
		select_data.set(3, credit_manager_field.getID());
		select_data.set(4, ship_br_field.getID());
		select_data.set(5, price_br);
		search_dialog.startSearch("SOE.PRINT.REVIEW.SELECT", select_data, "", "", "SOE.PRINT.REVIEW.CONV");
	}

	/**
	 * Handles an item found event.
	 */
	public void itemFound(Object source, String id, String data) {
		addRow(id, data);
	}

	/**
	 * Handles the search ending.
	 *
	 * @param source the object that generated the search event.
	 */
	public void searchEnded(Object source) {
		// An empty result clears the table and returns focus to the credit manager field when it
		// is filled in, otherwise to the selection field.
		if (table.getData().equals("")) {
			clearData();
			EclipseOptionPane.showErrorMessage("searchEnded", this, "No items were selected.");
			if (credit_manager_field.isEnabled() && !credit_manager_field.getID().equals(""))
				credit_manager_field.requestFocus();
			else
				sel_items_field.requestFocus();
		}
		if (table.getRowCount() > 0) {
			if (table.hasSavedSort()) {
				table.setSavedTableSort();
			} else {
				table.setSort(last_sort);
			}
			table.requestFocus();
			table.selectCellAt(0, 0);
		}
	}

	/**
	 * Handles a panel value change event.
	 *
	 * @param evt the event to handle.
	 */
	public void inputValueChanged(InputChangeEvent evt) {
		// Any input change empties the table, so stale rows never stay visible under new selection
		// values.
		clearData();
		if (evt.getSource().equals(sel_items_field)) {
			new EclipseThreadWorker() {
				@Override
				protected Void run() {
					// Only the "Credit" selection shows the credit view and enables the credit
					// manager field; every other choice clears and disables it.
					if (!evt.getNewID().equals("Credit")) {
						view_manager.setView(0);
						credit_manager_field.setEnabled(false);
						credit_manager_field.setValue("");
					} else {
						credit_manager_field.setEnabled(true);
						view_manager.setView(1);
					}
					return null;
				}
			}.runLaterWithSwingUI();
		}
	}

	/**
	 * Handles a picker cell change event.
	 *
	 * @param evt the event to handle.
	 */
	public void inputValueChanged(TableInputChangeEvent evt) {
		updatePicker(evt.getRow(), evt.getNewID(), evt.getOldID());
	}

	/**
	 * Clears the table data.
	 */
	protected void clearData() {
		data_cleared = true;
		Object[] keys = { IDS, TYPES, CNS };
		Object[] addl = { "", "", "" };
		table.setData(new EDynArray(), true, keys, addl);
		for (int j = 0; j < menu_items.length; j++)
			menu_items[j].setEnabled(false);
	}

	/**
	 * Adds a row to the table based on the given data.
	 *
	 * @param id the id to add.
	 * @param data the data to add.
	 */
	protected void addRow(String id, String data) {
		// The menu items are enabled once per load, on the first row after clearData.
		if (data_cleared) {
			data_cleared = false;
			for (int j = 0; j < menu_items.length; j++)
				menu_items[j].setEnabled(true);
		}

		EDynArray temp = new EDynArray(data);
		// Field 10 holds the row type and is removed from the visible data. Then the value at 12
		// (first 13) is moved to 3, its old copy deleted, 12 taken as the customer number and
		// removed, and 11 removed: fields 1..14 become 1, 2, 13, 3..9, 14.
		String type = temp.get(1, 10).toString();
		temp.delete(1, 10);
		temp.insert(1, 3, temp.get(1, 12));
		temp.delete(1, 13);
		String cn = temp.get(1, 12).toString();
		temp.delete(1, 12);
		temp.delete(1, 11);
		// The additional data is stored at the current row count, which is the index addRow gives
		// the new row, so this must happen before addRow.
		table.setAdditionalData(IDS, id, table.getRowCount());
		table.setAdditionalData(TYPES, type, table.getRowCount());
		table.setAdditionalData(CNS, cn, table.getRowCount());
		table.addRow(new EDynArray(temp));
	}

	/**
	 * Called when the window containing the implementing <code>ContentPane</code> is opened.
	 *
	 * @param evt the event that triggered the open.
	 */
	public void frameOpened(EclipseFrameEvent evt) {
		// The ORDER_VIEWED listener is only registered when the pane is not built from widget
		// parameters; frameClosed removes it in both cases.
		if (param == null) {
			if (search_dialog != null) {
				search_dialog.setPreferedSearchLength(this, false);
			}
			MessageDispatcher.addMessageListener("ORDER_VIEWED", this);
			clearData();

			// A pane opened with a preset selection loads at once; otherwise the user must press
			// Update.
			if (passed_selection != null) {
				displayData();
			}
		} else {
			// ***** COPY *****
			if (param.getNonNullParamValue("ship branch display").equals("ALL")) {
				ship_br_field.setValue(new EDynArray(param.getNonNullParamValue("ship branch display")));
			} else {
				ship_br_field.setSelectedBranches(new EDynArray(param.getNonNullParamValue("ship branch").replace(',', '\u00fd')));
			}

			sel_items_field.setValue(param.getNonNullParamValue("select items"));

			if (param.getNonNullParamValue("price branch display").equals("ALL")) {
				price_br_field.setValue(new EDynArray(param.getNonNullParamValue("price branch display")));
			} else {
				price_br_field.setSelectedBranches(new EDynArray(param.getNonNullParamValue("price branch").replace(',', '\u00fd')));
			}

			if (!sel_items_field.getID().equals("Credit")) {
				view_manager.setView(0);
				credit_manager_field.setEnabled(false);
				credit_manager_field.setValue("");
			} else {
				view_manager.setView(1);
				credit_manager_field.setEnabled(true);
				credit_manager_field.setValue(param.getNonNullParamValue("credit manager"));
			}

			displayData();
		}
	}

	/**
	 * Called when the window containing the implementing <code>ContentPane</code> is closed.
	 *
	 * @param evt the event that triggered the closed.
	 */
	public void frameClosed(EclipseFrameEvent evt) {
		MessageDispatcher.removeMessageListener("ORDER_VIEWED", this);
	}

	/**
	 * Builds the content for the content pane.
	 */
	public void initContent() {
		EDynArray sels = new EDynArray();
		sels.set(1, 1, "All");
		sels.set(1, 2, "Printed");
		sels.set(1, 3, "Credit");
		sels.set(1, 4, "Export");
		sels.set(1, 5, "Unavailable");
		sels.set(1, 6, "Waiting-IP");
		sels.set(1, 7, "UnacLot");
		sels.set(1, 8, "Via Review");

		// An optional control record adds a ninth selection choice when it exists.
		EDynArray temp = Tools.readControlRecord("", "VALID.INPROCESS.STATUSES", true);
		if (temp != null) {
			sels.set(1, 9, temp.get(1));
		}

		ship_br_field = new BranchInputField("Ship Branch", 6, true, false, false);
		price_br_field = new BranchInputField("Price Branch", 6, true, false, false);
		sel_items_field = new InputField("Select Items", new DataValidation(sels), -1, false);
		credit_manager_field = new InputField("Credit Manager", new Validation("S:VERF.USER.ID", "MCU"), -1, true);

		table = createTable();
		// The search is capped at 9999 items.
		search_dialog = new SearchItemDialog(this, "Open Order Status Review Queue", null, 9999);
		search_dialog.enableUDBackloading(table);

		ship_br_field.setPreferredWidth(6);
		price_br_field.setPreferredWidth(6);
		sel_items_field.setPreferredWidth(10);
		credit_manager_field.setPreferredWidth(6);

		ship_br_field.addInputChangeListener(this);
		price_br_field.addInputChangeListener(this);
		sel_items_field.addInputChangeListener(this);
		credit_manager_field.addInputChangeListener(this);

		search_dialog.addSearchListener(this);

		setLayout(new BorderLayout());
		add(createInputPanel(), BorderLayout.NORTH);
		add(table.getScrollContainer(), BorderLayout.CENTER);
		add(createStatusBar(), BorderLayout.SOUTH);

		if (passed_selection == null) {
			price_br_field.setValue("All");
			price_br_field.setDisplayString("All");
			ship_br_field.setValue(UserInformation.getField(Initials.HOME_BRANCH));
			sel_items_field.setValue("All");
			credit_manager_field.setEnabled(false);

		} else {
			price_br_field.setValue(passed_price_branch);
			ship_br_field.setValue(passed_ship_branch);
			sel_items_field.setValue(passed_selection);
			if (!passed_selection.equals("Credit")) {
				view_manager.setView(0);
				credit_manager_field.setEnabled(false);
				credit_manager_field.setValue("");
			} else {
				view_manager.setView(1);
				credit_manager_field.setEnabled(true);
			}
		}
	}

	/**
	 * Builds the queue table.
	 *
	 * @return the queue table.
	 */
	protected EclipseTable createTable() {
		Validation validation = new Validation("S:VERF.PICKER", "");
		EclipseTableColumn[] columns = new EclipseTableColumn[11];
		columns[0] = TableColumnFactory.createReadOnlyColumn("Order", false, 8);
		columns[1] = TableColumnFactory.createReadOnlyColumn("Customer", false, 20);
		columns[2] = TableColumnFactory.createReadOnlyColumn("S", false, 1);
		columns[3] = TableColumnFactory.createDateColumn("Date", false, 5);
		columns[4] = TableColumnFactory.createReadOnlyColumn("Time", false, 4);
		columns[5] = TableColumnFactory.createReadOnlyColumn("Status", false, 10);
		columns[6] = TableColumnFactory.createNumberColumn("Order Total", 2, 2, false, 10);
		columns[7] = TableColumnFactory.createInputTableColumn("Picker", validation, -1, true, false, true, 8);
		columns[8] = TableColumnFactory.createReadOnlyColumn("Via", false, 5);
		columns[9] = TableColumnFactory.createReadOnlyColumn("Credit Manager", false, 10);
		columns[10] = TableColumnFactory.createReadOnlyColumn("Credit hold reason", false, 30);

		TableView[] views = createViews();

		view_manager = new DefaultViewManager(columns, views, this);
		// The local table is captured by the mouse listener below; the field is assigned from the
		// return value by initContent.
		final EclipseTable table = new EclipseTable(view_manager, false, true, false);
		table.setVisibleRowCount(10);
		table.setHelpID("openTable");
		table.addTableInputChangeListener(this);
		table.addPopupItem("Confirm Print", this);
		table.addPopupItem("Re-print", this);
		table.addPopupItem("Release Hold", this);
		table.addPopupItem("Clear Hold", this);
		table.addPopupItem("Credit Override", this);
		table.addPopupItem("Picking Confirmation", this);
		table.addPopupItem("Approve/Deny Export", this);
		table.addPopupSeparator();
		table.addPopupItem("View Order", this);
		table.addPopupItem("Edit Order", this);
		table.addPopupItem("A/R Inquiry", this);
		table.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only a double click on a real row opens the order, and always in view-only mode.
				if (e.getClickCount() != 2)
					return;
				int row = table.getSelectedRow();
				if (row < 0 || row >= table.getRowCount())
					return;
				viewOrder(true);
			}
		});

		return table;
	}

	/**
	 * Builds the table views.
	 *
	 * @return the table views.
	 */
	private TableView[] createViews() {
		TableView[] views = new TableView[2];
		// Both views place Via (column 8) before Order Total; the credit view adds the credit
		// manager and hold reason columns and drops Picker.
		views[0] = new TableView("Picker", new int[] { 0, 1, 2, 3, 4, 5, 8, 6, 7 });
		views[1] = new TableView("Credit", new int[] { 0, 1, 2, 3, 4, 5, 8, 6, 9, 10 });
		return views;
	}

	/**
	 * Builds search options portion of the panel.
	 *
	 * @return the input panel.
	 */
	protected JPanel createInputPanel() {
		EButton update_button = new EButton("update_btn", "Update");
		update_button.setMnemonic('P');
		update_button.setActionCommand("Update");
		update_button.addActionListener(this);
		update_button.setMargin(new Insets(0, 10, 0, 10));

		JPanel panel = new JPanel(new GridBagLayout());

		GridBagConstraints c = Tools.createConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.gridx = GridBagConstraints.RELATIVE;
		c.gridy = 0;

		/** Add Ship Branches */
		c.weightx = 0.0;
		panel.add(Tools.createLabel("Ship Branch", 'B', ship_br_field), c);

		c.weightx = 0.0;
		panel.add(ship_br_field, c);

		/** Add Selection type */
		c.weightx = 0.0;
		panel.add(new JLabel("Select Items"), c);

		c.weightx = 0.5;
		panel.add(sel_items_field, c);

		/** Add Credit Manager id */
		c.weightx = 0.0;
		panel.add(new JLabel("Credit Manager"), c);

		c.weightx = 0.5;
		panel.add(credit_manager_field, c);

		/** Add Price Branches */
		c.weightx = 0.0;
		panel.add(new JLabel("Price Branch"), c);

		c.weightx = 0.0;
		panel.add(price_br_field, c);

		/** Add update button */
		c.weightx = 0.0;
		panel.add(update_button, c);

		panel.setBorder(BorderFactory.createTitledBorder(""));
		return panel;
	}

	/**
	 * Creates a status bar for the panel.
	 *
	 * @return status bar object.
	 */
	protected EclipseStatusBar createStatusBar() {
		EclipseStatusBar bar = new EclipseStatusBar();
		bar.add(new JLabel(), 1.0);
		bar.add(table.getLineInfoComponent(), 8, 0.0);

		return bar;
	}

	@Override
	public void messageReceived(MessageEvent e) {
		if (e.getType().equals("ORDER_VIEWED")) {
			EDynArray message_data = e.getMessageData();
			String check_oid = message_data.toString(1, 1, 1);
			refreshQueue(check_oid);
		}
	}

	protected void refreshQueue(String oid) {
		// find id.1 only
		int row = -1;
		for (int i = 0; i < table.getRowCount(); i++) {
			String chk_oid = table.getIDValueAt(i, 0);
			// Rows match on the order part only, so any gen of the viewed order triggers a reload.
			if (Tools.field(chk_oid, ".", 1).equals(Tools.field(oid, ".", 1))) {
				row = i;
				break;
			}
		}
		if (row < 0) {
			return;
		}
		final int selRow = row;
		// the same record could be processed from two different queues, hence the synchronized block
		synchronized (OpenOrderReviewQueue.REFRESH_LOCK) {
			displayDataImpl();
		}
		if (selRow < table.getRowCount()) {
			table.selectCellAt(selRow, 0);
		}
	}

	/**
	 * True while the table holds no rows loaded since the last clearData; addRow uses it to enable
	 * the menu items only once.
	 */
	protected boolean data_cleared = true;

	protected WidgetParameters param;

	/** The IDS constant */
	protected static final String IDS = "IDS";

	/** The TYPES constant */
	protected static final String TYPES = "TYPES";

	/** The CNS constant */
	protected static final String CNS = "CNS";

	protected String passed_selection;

	protected String passed_ship_branch;

	protected String passed_price_branch;

	/** Lock shared by all queues while the table data is reloaded. */
	public static final Object REFRESH_LOCK = new Object();

	/** class name constant */
	private static final String CLASS_NAME = OpenOrderReviewQueue.class.getName();

	/** logger instance */
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
