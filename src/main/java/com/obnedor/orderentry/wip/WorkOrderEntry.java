/*
 * Edits work orders made of numbered steps (gens), each holding lines, inside a split window: a
 * step tree on the left, a collapsible process or totals panel and a Step Detail/Header/Totals tab
 * pane on the right, a header view on top and a status bar below. Orders are created, recalled,
 * changed and cancelled through named server subroutines whose results are packed into the shared
 * wipData field, and every view is redrawn from it with a gen and a line number. Field edits
 * arrive in inputValueChanged, get the confirmations some fields need, go to WipFieldUpdateManager
 * and end in redisplay; tree selections arrive in itemSelected. initContent builds the views that
 * frameOpened then uses to check access and load the first order, and windowCloseAllowed checks
 * every step and unlocks the ledger before the window is left.
 */
package com.obnedor.orderentry.wip;

import com.obnedor.ActionManager;
import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EAction;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseCollapsiblePane;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.StaticDataManager;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.calltracking.CallTrackingEntry;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderFieldKey;
import com.obnedor.files.OrderTools;
import com.obnedor.files.TrackingLog;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.EclipseCheckBox;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputChangeListener;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InternalFieldIDSupport;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.APInquiry;
import com.obnedor.inquiry.APLedger;
import com.obnedor.maintenance.EntityLog;
import com.obnedor.maintenance.NotesMaintenance;
import com.obnedor.orderentry.OEChangeEntity;
import com.obnedor.orderentry.OESubroutine;
import com.obnedor.orderentry.OEViewComment;
import com.obnedor.orderentry.OrderEntry;
import com.obnedor.orderentry.ViewGL;
import com.obnedor.orderentry.wip.dao.SelectedItem;
import com.obnedor.orderentry.wip.dao.WipData;
import com.obnedor.orderentry.wip.dao.WipDesignData;
import com.obnedor.orderentry.wip.dao.WipItem;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.userdefined.ScreenSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Receives tree selections as a WipItemSelectionListener and tab switches as a ChangeListener;
 * menu items are built with this pane as their listener, and actionPerformed dispatches on their
 * command text.
 */
public class WorkOrderEntry
	extends ContentPane
	implements WipItemSelectionListener, ChangeListener
{
	/** Will create a work order entry window without a specific Work Order
	 */
	public WorkOrderEntry()
	{
		// An empty ID makes frameOpened load nothing, so the user starts by typing an order ID or
		// NEW in the header field.
		this("", false, false, "");
	}

	/** Will create a work order entry window with a specific work order number and permissions
	 */
	public WorkOrderEntry(String id, boolean vOnly)
	{
		this(id, vOnly, false, "");
	}

	/** Will create a work order entry window with a specific work order number, permissions, and sales order tag
	 */
	public WorkOrderEntry(String id, boolean vOnly, String SOETagId)
	{
		this(id, vOnly, false, SOETagId);
	}

	/**
	 * Will create a work order entry window with a specific work order number and permissions
	 */
	public WorkOrderEntry(String id, boolean vOnly, boolean allowCutView)
	{
		this(id, vOnly, allowCutView, "");
	}

	/** Will create a work order entry window with a specific work order number and permissions
	 */
	public WorkOrderEntry(String id, boolean vOnly, boolean allowCutView, String SOETagId)
	{
		// A non-empty SOETagId puts the window in sales-order mode: the title names the order,
		// New/Next/Copy are greyed out in the File menu, and cancel, delete or a declined create
		// close the window.
		super("Work Order Entry");
		if ((SOETagId != null) && !SOETagId.equals(""))
		{
			setTitle("Work Order Entry for Sales Order " + SOETagId);
		}
		// frameOpened reads initialId: a leading "T" creates a template, a leading "N" creates a
		// new order, and any other non-empty value is recalled.
		initialId = id;
		view_only = vOnly;
		this.SOETagId = SOETagId;
		this.allowCutView = allowCutView;
	}

	/**
	 * Returns false until getExternalMenus has built the check box.
	 */
	public boolean isShowCancelSteps()
	{
		if (showCancelOrderBox != null)
		{
			return showCancelOrderBox.isSelected();
		}
		return false;
	}

	/** Handles all menu events
	 */
	public void actionPerformed(ActionEvent evt)
	{
		// Commands are matched on the item's label text, so renaming a menu item in
		// getExternalMenus also means changing the string here.
		String cmd = evt.getActionCommand();
		if (cmd.equals("Exit"))
		{
			closeWindow();
		}
		else if (evt.getSource().equals(showCancelOrderBox))
		{
			treeView.display(wipData, 0, 0);
			stepDetailView.requestTableFocus();
		}
		else if (cmd.equals("Next Item"))
		{
			nextItem(false);
		}
		else if (cmd.equals("Fields Configuration"))
		{
			// The designer gets this window's own fieldMap and wipManager, so its changes act on
			// the fields of this window.
			EclipseWindowController.createWindow(this, new WipViewDesigner(fieldMap, wipManager));
		}
		else if (cmd.equals("New Work Order"))
		{
			createNewOrder();
		}
		else if (cmd.equals("Make Template"))
		{
			makeTemplate();
		}
		else if (cmd.equals("Copy Order"))
		{
			copyOrder();
		}
		else if (cmd.equals("Cancel Order"))
		{
			cancelOrder();
		}
		else if (cmd.equals("Add Step"))
		{
			addStep(false);
		}
		else if (cmd.equals("Insert Step"))
		{
			addStep(true);
		}
		else if (cmd.equals("Process Comment"))
		{
			stepComment();
		}
		else if (cmd.equals("Make Available"))
		{
			makeAvailable();
		}
		else if (cmd.equals("Stage Material"))
		{
			stageMaterial();
		}
		else if (cmd.equals("Change Log"))
		{
			// Change Log and Options do nothing while no order is loaded.
			if ((wipData != null) && (wipData.getLedger() != null))
			{
				OEViewComment vc = new OEViewComment(wipData.getLedger());
				EclipseWindowController.createWindow(this, vc);
			}
		}
		else if (cmd.equals("Change Ship-From")) 
		{
			changeShipFrom();
		}
		else if (cmd.equals("Additional Header Information"))
		{
			doWOEHeaderAddtional();
		}
		else if (cmd.equals("Options"))
		{
			if ((wipData != null) && (wipData.getLedger() != null))
			{
				// Print options are opened for the step that the LedgerGen currently points at.
				int prtGen = wipData.getLedgerGen().getGen();
				WIPPrintOptions options = new WIPPrintOptions(wipData.getLedger(), prtGen);
				EclipseWindowController.showDialog(this, options, true);
			}
		}
		else if (cmd.equals("Delete Step"))
		{
			deleteStep();
		}
		else if (cmd.equals("A/P Inquiry"))
		{
			doShowAPInquiry();
		}
		else if (cmd.equals("A/P Ledger"))
		{
			doShowAPLedger();
		}
		else if (cmd.equals("Vendor Notes"))
		{
			doShowVendorNotes();
		}
		else if (cmd.equals("Vendor Activity"))
		{
			doShowVendorActivityViewing();
		}
		else if (cmd.equals("Vendor Activity Entry"))
		{
			doShowVendorActivityEntry();
		}
		else if (cmd.equals("Work Order Activity Log"))
		{
			doShowWorkOrderActivityLog();
		}
	}

	/**
	 * Inserts a product row into the selected step (the flag is handed to the tree unchanged),
	 * then puts the cursor in the quantity-out field.
	 */
	protected void addProduct(boolean add)
	{
		treeView.insertProduct(wipData, add);
		wipManager.focusField(fieldMap.MA_QTY_OUT_FIELD);
	}

	protected void createNewOrder()
	{
		createNewOrder(false);
	}

	protected void createNewTemplate()
	{
		createNewOrder(true);
	}

	/**
	 * windowCloseAllowed runs first because this replaces the loaded order; it can ask for a
	 * change reason, and it stops the create when a step still lacks required fields.
	 */
	protected void createNewOrder(boolean template)
	{
		if (windowCloseAllowed())
		{
			// Clears the window without a second close check, since one was just done.
			nextItem(true);
			WipNewOrderDialog newWip = new WipNewOrderDialog();
			String s = EclipseWindowController.showDialog(this, newWip, true);
			// The dialog returns the label of the button pressed; only "Create" goes ahead.
			if (s.equals("Create"))
			{
				// WIP.CREATE.NEW takes the branch (arg 0), the date (arg 1) and the template flag
				// (arg 7), and returns the new ID (2), the ledger record (3), line data (4), gen
				// data (5) and an error text (6).
				EclipseSubroutine sub = new EclipseSubroutine("WIP.CREATE.NEW", 8);
				sub.setArg(0, newWip.getBranch().getID());
				sub.setArg(1, newWip.getDate().getID());
				sub.setArg(7, template);
				try
				{
					sub.call();
					String err = sub.getArg(6);
					// A non-empty error text leaves the window cleared, with no order loaded.
					if (!"".equals(err))
					{
						EclipseOptionPane.showErrorMessage("e4", this, err);
					}
					else
					{
						Ledger led =
							new Ledger(sub.getArg(2),
								new EDynArray(sub.getArg(3)),
								true,
								false);
						// The new order starts on step 1.
						LedgerGen ledger_gen =
							LedgerGen.createExistingOrder(this, sub.getArg(2), 1, false);
						EDynArray lineData = new EDynArray(sub.getArg(4));
						EDynArray genData = new EDynArray(sub.getArg(5));
						wipData = new WipData(led, ledger_gen, genData, lineData);
						displayAll();
						wipManager.focusField(fieldMap.WIP_DESC_FIELD);
						// Makes the fields editable again after nextItem left only the ID field
						// open.
						setIDOnly(false);
						treeView.enableButtons();
						// New orders start with the default auto-rec type that frameOpened read
						// from the WIP.AUTO.REC control record.
						stepDetailView.setAutoRecType(dflt_autorec);
						copyOrderMenuItem.setEnabled(true);
						doTemplateCheck();
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else
			{
				// In sales-order mode, cancelling the dialog closes the window.
				if (!SOETagId.isEmpty())
				{
					closeWindow();
				}
			}
			// Runs on every path; updateLastWIP stores nothing while no order with an ID is
			// loaded.
			updateLastWIP();
			// The tabs are enabled and reset to Step Detail even when the dialog was cancelled.
			wipTabbedPane.setSelectedIndex(0);
			wipTabbedPane.setEnabled(true);
		}
	}

	protected void recallOrder(String id)
	{
		// WIP.RECALL.ORDER takes the ID (arg 0) and returns the view-only flag (1), the flags for
		// viewing cancelled steps (2) and for all steps cancelled (3), the ledger record (4), line
		// data (5), gen data (6), gen view data (7) and a message (8).
		EclipseSubroutine sub = new EclipseSubroutine("WIP.RECALL.ORDER", 9);
		sub.setArg(0, id);
		// Keeps the field value as it was at entry, which records whether view-only mode was
		// forced before the recall.
		boolean forced_view_only = view_only;
		try
		{
			sub.call();
			// This local shadows the view_only field, so the server's flag only reaches the window
			// through setViewOnly and the Ledger constructor, never through the field.
			boolean view_only = Tools.uniBoolean(sub.getArg(1));
			boolean view_canceled = Tools.uniBoolean(sub.getArg(2));
			boolean all_canceled = Tools.uniBoolean(sub.getArg(3));
			if (view_only)
			{
				setViewOnly(true);
			}
			// When every step is cancelled the box is checked and disabled, so the cancelled steps
			// can't be hidden.
			if (view_canceled || all_canceled)
			{
				showCancelOrderBox.setSelected(true);
				showCancelOrderBox.setEnabled(!all_canceled);
			}
			Ledger led =
				new Ledger(id,
					new EDynArray(sub.getArg(4)),
					false,
					view_only);
			// Opens the order at step 1; if that comes back view-only, the window turns view-only
			// too.
			LedgerGen ledger_gen =
				LedgerGen.recallOrder(
					this,
					id,
					1,
					isForcedViewOnly(),
					"",
					null,
					false,
					false,
					OrderEntry.DfltViewType.NONE);
			if (ledger_gen.isViewOnly())
			{
				setViewOnly(true);
			}
			// Unlocks the fields; setViewOnly above may still block editing.
			setIDOnly(false);
			EDynArray lineData = new EDynArray(sub.getArg(5));
			EDynArray genData = new EDynArray(sub.getArg(6));
			wipData = new WipData(led, ledger_gen, genData, lineData);
			EDynArray genViewData = new EDynArray(sub.getArg(7));
			// doInprocessCheck reads from this gen view data, so it must be stored before that
			// check runs.
			wipData.setGenViewData(genViewData);
			wipData.setForcedViewOnly(forced_view_only);
			// The server message is shown as information and the load goes on.
			String err = sub.getArg(8);
			if (!"".equals(err))
			{
				EclipseOptionPane.showMessageDialog("m1", this, err);
			}
			// May ask the user to confirm editing an order in process, and can turn the window
			// view-only.
			doInprocessCheck();
			String auto_rec_type = led.getField(OrderFieldKey.getFieldKey(108, false));
			// frameOpened reads cutWorkOrder right after the recall to decide whether the window
			// may stay open without the add-on.
			cutWorkOrder = led.getValue().get(140).toBoolean();
			stepDetailView.setAutoRecType(auto_rec_type);
			doTemplateCheck();
			
			// Copying is blocked for orders with cancelled steps on view and for forced view-only
			// windows.
			if (view_canceled || all_canceled || forced_view_only)
			{
				copyOrderMenuItem.setEnabled(false);
			}
			else
			{
				copyOrderMenuItem.setEnabled(true);
			}
			setHasImages(led.hasImages());
			// Publishes the order ID under both keys so other parts of the application can find
			// the active order.
			setActiveID("ORDER_ID", id);
			setActiveID("ACTIVE_ID", id);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		initialId = id;
		updateLastWIP();
		wipTabbedPane.setSelectedIndex(0);
		wipTabbedPane.setEnabled(true);
	}

	/** Stores the ID of the current order as WIP.LAST.ID.
	 */
	private void updateLastWIP()
	{
		String last_identifier = "";
		last_identifier = "WIP.LAST.ID";
		if (!last_identifier.equals(""))
		{
			if (wipData != null)
			{
				Ledger led = wipData.getLedger();
				// Skipped when no ledger or ID is loaded, so a cleared window never overwrites the
				// stored ID with an empty one.
				if ((led != null) && (!led.getID().isEmpty()))
				{
					StaticDataManager.setData(last_identifier, led.getID(), true, false);
				}
			}
		}
	}
	
	/**
	 * Opens the pane as a modal dialog over this window.
	 */
	private void showDialog(ContentPane pane)
	{
		EclipseWindowController.showDialog(this, pane, true);		
	}

	private void doWOEHeaderAddtional()
	{
		showDialog(new WOEHeaderAdditional(wipData));	
	}
	
	/**
	 * Swaps in data reloaded after a material move, aligns the LedgerGen's step with the ledger's
	 * own gen, and repeats the in-process check on the new data.
	 */
	public void refreshOrder(WipData wipData)
	{
		this.wipData = wipData;
		if ((wipData != null) && (this.wipData.getLedgerGen() != null))
		{
			int gen = wipData.getLedger().getGen();
			this.wipData.getLedgerGen().setGen(this, gen);
			doInprocessCheck();
		}
	}

	private void doInprocessCheck()
	{
		// A gen below 1, as before any step is picked, is treated as step 1, so both the server
		// call and the gen view data lookup point at a real step.
		int gen = wipData.getLedgerGen().getGen();
		if (gen < 1)
		{
			gen = 1;
		}
		// These defaults are used when GET.INPROCESS.KEY fails with a SessionException; on success
		// the server returns the key in arg 2 and the prompt in arg 3.
		String authKey = "WHSE.INPROCESS.EDIT";
		String promptMsg = "You are not authorized to Edit Order Being Picked/Received";
		try
		{
			String wOID = wipData.getLedger().getID();
			EclipseSubroutine subr = new EclipseSubroutine("GET.INPROCESS.KEY", 4);
			subr.setArg(0, wOID);
			subr.setArg(1, gen);
			subr.call();
			authKey = subr.getArg(2);
			promptMsg = subr.getArg(3);
		}
		catch (SessionException e)
		{
			e.printStackTrace();
		}
		// Position 3 of the gen view data holds the confirmation text, and position 2 holds the
		// key that marks the step as in process.
		String msg = wipData.getGenViewData().toString(gen, 3);
		// Only applies when the step's key matches the one the server returned and the window
		// isn't already view-only.
		if ((wipData.getGenViewData().toString(gen, 2).equals(authKey)) && (!view_only))
		{
			// A user who holds the key just confirms; any answer but Yes turns the order view-only
			// and marks it forced.
			if (Authorization.checkKey(authKey))
			{
				int ans =
					EclipseOptionPane.showConfirmDialog(
							"inproc_message",
							this,
						msg,
						getTitle(),
						EclipseOptionPane.YES_NO_OPTION,
						EclipseOptionPane.QUESTION_MESSAGE);
				if (ans != EclipseOptionPane.YES_OPTION)
				{
					view_only = true;
					setViewOnly(true);
					wipData.setForcedViewOnly(true);
				}
			}
			else
			{
				// A user without the key must get another user's authorization; an empty result
				// turns the order view-only and marks it forced.
				String auth_user = Authorization.getAuthorization(this, promptMsg, authKey, 0);
				if (auth_user.equals(""))
				{
					view_only = true;
					setViewOnly(true);
					wipData.setForcedViewOnly(true);
				}
			}
		}
	}
	
	private void doTemplateCheck()
	{
		// The work status of step 1 decides whether the whole order counts as a template.
		isTemplate = wipData.getLedger().getField(Ledger.WORK_STATUS, 1).equals(
				"T");
		// Only ever enables the item; nextItem is what disables it again.
		if ((!view_only) && (!isTemplate) && (SOETagId.isEmpty()))
		{
			templateMenuItem.setEnabled(true);
		}
	}

	private boolean changeShipFrom()
	{
		return changeShipFrom(null);
	}
	
	private boolean changeShipFrom(String newShipFrom)
	{
		// Opens the change-entity dialog with copy mode "N", preset to newShipFrom when one is
		// given. Returns true only when the user pressed Update, and callers that get false put
		// the old vendor back in the field.
		EDynArray addlInfo = new EDynArray();
		String selectedCopyMode = "N";
		OEChangeEntity oce = new OEChangeEntity(wipData.getLedger(), this, selectedCopyMode);
		if (newShipFrom != null)
		{
			oce.setInitial_vendor(newShipFrom);
		}
		
		String result = EclipseWindowController.showDialog(this, oce, true);
		if (result.equals("Update"))
		{
			newShipFrom = oce.getShipTo();
			
			addlInfo.set(1, true);
			
			int gen = wipData.getLedgerGen().getGen();
			// The old vendor comes from the current step, with parentheses removed, so "(1234)"
			// becomes "1234" before it is passed as the old ID.
			String oldShipFrom = wipData.getField(fieldMap.VENDOR_FIELD, gen).getId();
			oldShipFrom = oldShipFrom.replace("(", "").replace(")", "");
			String oldName = wipData.getField(fieldMap.VENDOR_FIELD, gen).getDisplay();
			// The trailing array carries true at position 1 into the update, and the step is
			// reconciled right after the vendor changes.
			updateField(fieldMap.VENDOR_FIELD.getFieldId(), newShipFrom, oldShipFrom, oldName, false, new EDynArray(Boolean.valueOf(true)));
			stepDetailView.doReconcileNow();
			return true;
		}
		
		return false;
	}
	
	/**
	 * The old ID and name are not used here; the one-argument version reads them again from the
	 * current step.
	 */
	private boolean changeShipFrom(String newShipFrom, String oldShipFrom, String oldName)
	{
		return changeShipFrom(newShipFrom);
	}
	
	/**
	 * Branch changes apply to every step, so the user must confirm first and then choose a reprice
	 * answer (Y, N or A, default Y). Returns false on No or on an empty or cancelled answer, and
	 * inputValueChanged then puts the old branch back on screen.
	 */
	private boolean changeBranch(
		String newBranch,
		String oldBranch,
		String oldBrDisp)
	{
		int ans;
		ans =
			EclipseOptionPane.showConfirmDialog(
				"branchMsg",
				this,
				"Changing the Branch on this Step will change "
					+ "the Branch on all the Steps."
					+ "\u00fe"
					+ "\u00feDo you want to continue?",
				title,
				EclipseOptionPane.YES_NO_OPTION,
				EclipseOptionPane.QUESTION_MESSAGE);
		if (ans == EclipseOptionPane.YES_OPTION)
		{
			EDynArray repriceAll = new EDynArray();
			SelectedItem item = treeView.getSelectedItem();
			int gen = item.getGen();
			if (gen <= 0)
			{
				gen = 1;
			}
			Validation val = new Validation("D:Y\u00fdN\u00fdA", "");
			InputField field = new InputField("Reprice", val, 1, true);
			field.setValue("Y");
			repriceAll = 
				EclipseOptionPane.showInputDialog(
					"branchReprice", 
					this,
					"Reprice All Items? (Y/N/A):",
					field);
			// The whole answer array goes to the update as its additional info, so the server gets
			// the chosen reprice mode.
			if ((repriceAll != null) && !repriceAll.equals(1, ""))
			{
				updateField(fieldMap.HEADER_BR_FIELD.getFieldId(), newBranch, oldBranch, oldBrDisp, false, repriceAll);			
				return true;
			}
		}
		return false;
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	public boolean isImageIndexingAllowed()
	{
		return true;
	}
	
	/** Builds the File, Edit, Print and Steps menus followed by the menus
	 *  of the selected tab.
	 */
	public Component[] getExternalMenus()
	{
		EMenu[] menu = new EMenu[4];
		menu[0] = new EMenu("File", 'F', this, this);
		// Without sales-order mode and with the add-on enabled the File items work; otherwise
		// disabled copies of New, Next and Copy take their place, and the template item is still
		// the shared field.
		if (SOETagId.isEmpty() && WOenabled)
		{
			menu[0].addItem("New Work Order", (int) 'N', 'N', this, true, false);
			menu[0].addItem("Next Item", (int) 'I', KeyEvent.VK_PERIOD, this, false, false);
			menu[0].addSeparator();
			// templateMenuItem and copyOrderMenuItem are built once in initContent, so the enabled
			// state set elsewhere carries over each time the menus are rebuilt.
			menu[0].add(templateMenuItem);
			menu[0].add(copyOrderMenuItem);
		}
		else
		{
			EMenuItem newWork = new EMenuItem("New Work Order", (int) 'N');
			EMenuItem nextItem = new EMenuItem("Next Item", (int) 'I');
			EMenuItem copyOrder = new EMenuItem("Copy Order", (int) 'O');
			newWork.setEnabled(false);
			nextItem.setEnabled(false);
			copyOrder.setEnabled(false);
			menu[0].add(newWork);
			menu[0].add(nextItem);
			menu[0].addSeparator();
			menu[0].add(templateMenuItem);
			menu[0].add(copyOrder);

		}
		menu[0].addItem(
			"Cancel Order",
			(int) 'C',
			0,
			this,
			true,
			true);
		menu[0].addSeparator();
		menu[0].addItem("Change Log", (int) 'L', 0, this, false, true);
		menu[0].addSeparator();
		menu[0].addExitItem(this);
		
		menu[1] = new EMenu("Edit", 'E', this, this);
		menu[1].addItem("Additional Header Information",('D'), ('D'), this, true, true);
		menu[1].addSeparator();
		menu[1].addItem("Change Ship-From",('F'), ('F'), this, true, true);

		menu[2] = new EMenu("Print", 'P', this, this);
		menu[2].addItem("Options", ('O'), ('O'), this, false, true);
		
		menu[3] = new EMenu("Steps", 'S', this, this);
		menu[3].addItem("Add Step", 0, 0, this, true, true);
		menu[3].addItem("Insert Step", 0, 0, this, true, true);
		menu[3].addItem("Delete Step", 0, 0, this, true, true);
		// The Process Comment item appears only when the WIP.DISP.CMTS control record turned
		// comments on in initContent.
		if (wipManager.getDisplayComments())
		{
			menu[3].addSeparator();
			menu[3].addItem("Process Comment", 0,0,this,true,true);
		}
		menu[3].addSeparator();
		menu[3].addItem("Make Available",0,0,this,true,true);
		menu[3].addItem("Stage Material",0,0,this,true,true);
		
		menu[3].addSeparator();
		menu[3].addItem("A/P Inquiry", (int)'A', 0, this, false, true);
		menu[3].addItem("A/P Ledger", (int)'P', 0, this, false, true);
		menu[3].addItem("Vendor Notes", (int)'V', 0, this, false, true);
		menu[3].addItem("Vendor Activity", (int)'Y', 0, this, false, true);
		menu[3].addItem("Vendor Activity Entry", (int)'E', 0, this, false, true);
		
		menu[3].addSeparator();
		menu[3].addItem("Work Order Activity Log", (int)'L', 0, this, false, true);
		
		menu[3].addSeparator();
		// A new check box is made on every menu build and the field is pointed at it, so
		// actionPerformed, recallOrder and clear all act on the box currently on screen.
		showCancelOrderBox = menu[3].addCheckBoxItem("Show Cancelled Steps", (int)'S', 0, false, false);
		
		// Menus from the selected tab follow the four fixed menus: with two tab menus the result
		// has six entries, at indexes 4 and 5.
		Component[] result = wipTabbedPane.getExternalMenus();
		Component[] menus = new EMenu[result.length + 4];
		menus[0] = menu[0];
		menus[1] = menu[1];
		menus[2] = menu[2];
		menus[3] = menu[3];
		for (int menu_ctr = 0; menu_ctr < result.length; menu_ctr++)
		{
			menus[menu_ctr + 4] = result[menu_ctr];
		}
		return menus;
	}

	public void initContent()
	{
		// The add-on check is stored here for getExternalMenus and frameOpened to read later.
		WOenabled = AddOnProducts.isAddOnEnabled(16);
		boolean displayComments = false;
		EDynArray rec = Tools.readControlRecord("WIP.DISP.CMTS");
		if (rec != null)
		{
			 displayComments = rec.get(1).toBoolean();
		}
		// Must be set before getExternalMenus runs, since that reads it to decide on the Process
		// Comment item.
		wipManager.setDisplayComments(displayComments);
		 
		Dimension d = new Dimension(1100,600);
		
		setPreferredSize(d);
		designData = WIPManager.getDesignData(fieldMap);
		mainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		mainSplitPane.setDividerLocation(.8);
		mainSplitPane.setDividerSize(10);
		treePane = new JPanel(new BorderLayout());
		collapsiblePane = new EclipseCollapsiblePane(new BorderLayout(), "Process Information");
		rightPane = new JPanel(new BorderLayout());
				
		// Tab menus come only from the Step Detail tab; the other tabs add no menus.
		wipTabbedPane = 
			new EclipseTabbedPane()
			{
				public Component[] getExternalMenus()
				{
					Component comp = getSelectedComponent();
					if (comp instanceof WIPStepDetail)
					{
						// Relies on WIPStepDetail being a WIPView to reach its menus.
						return ((WIPView) comp).getWipViewMenus();						
					}
					return new Component[0]; 
				}
			};

		// Every view shares the same fieldMap and wipManager, and so do setIDOnly and the
		// focusField calls.
		processView = new ProcessView(this, fieldMap, wipManager);
		stepDetailView = new WIPStepDetail(this, fieldMap, wipManager);
		summaryView = new WipSummaryTab(this, fieldMap, wipManager);
		headerView = new HeaderView(this, fieldMap, wipManager); 
		totalView = new TotalView(this, fieldMap, wipManager);
		totalDetailView = new TotalDetailView(this, fieldMap, wipManager);
		treeView = new TreeView(this, fieldMap, wipManager);
		// The header view's last flag is true only outside sales-order mode.
		if (SOETagId.isEmpty())
		{
			mainHeaderView = new MainHeaderView(this, fieldMap, wipManager, true);
		}
		else
		{
			mainHeaderView = new MainHeaderView(this, fieldMap, wipManager, false);
		}
		
		wipTabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
		setLayout(new BorderLayout());

		// The process panel takes its fields from the saved design data, the header and totals
		// views take field lists from fieldMap, and the others start with none.
		processView.init(designData.getOnProcessItems());
		stepDetailView.init(null);
		summaryView.init(null);
		headerView.init(fieldMap.getDefaultHeaderFieldList());
		totalView.init(fieldMap.getSypnosisTotalFieldList());
		totalDetailView.init(fieldMap.getDetailTotalFieldList());
		treeView.init(null);
		treeView.setMinimumSize(new Dimension(250, 0));
		mainHeaderView.init(null);
		// Tree selections come back to itemSelected.
		treeView.addItemSelectionListener(this);
		setHelpMnemonic('l');
		JScrollPane headerScrollPane = new JScrollPane(headerView);
		wipTabbedPane.add("Step Detail", stepDetailView);
		wipTabbedPane.add("Header", headerScrollPane);
		wipTabbedPane.add("Totals/Summary", summaryView);
		// The mnemonics use the tab constants, so the add order above must match STEP_TAB,
		// HEADER_TAB and SUMMARY_TAB.
		wipTabbedPane.setMnemonicAt(STEP_TAB, 'S');
		wipTabbedPane.setMnemonicAt(HEADER_TAB, 'H');
		wipTabbedPane.setMnemonicAt(SUMMARY_TAB, 'T');
		wipTabbedPane.addChangeListener(this);
		wipTabbedPane.setSelectedIndex(STEP_TAB);
		// The tabs stay disabled until an order is created or recalled.
		wipTabbedPane.setEnabled(false);
		stepDetailView.setCurrentlyVisible(true);
		// Both items start disabled; doTemplateCheck and the create and recall paths enable them
		// once an order is loaded.
		templateMenuItem = new EMenuItem("Make Template", (int) 'T');
		templateMenuItem.addActionListener(this);
		templateMenuItem.setEnabled(false);
		copyOrderMenuItem = new EMenuItem("Copy Order", (int)'O');
		copyOrderMenuItem.addActionListener(this);
		copyOrderMenuItem.setEnabled(false);
		
		treePane.add(treeView,BorderLayout.CENTER);
		collapsiblePane.add(processView, BorderLayout.CENTER);
		rightPane.add(collapsiblePane, BorderLayout.NORTH);
		rightPane.add(wipTabbedPane, BorderLayout.CENTER);
		
		mainSplitPane.setLeftComponent(treePane);
		mainSplitPane.setRightComponent(rightPane);
		
		add(mainSplitPane, BorderLayout.CENTER);
		// The status bar gets the pane's view-only label to show.
		statusBar = new WIPStatusBar(getViewOnlyLabel(), fieldMap);
		add(statusBar, BorderLayout.SOUTH);
		add(mainHeaderView, BorderLayout.NORTH);
	}
			
	/**
	 * Binds the key in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, so the shortcut works wherever
	 * focus sits inside this pane. It opens the GL view for the current order and step, but only
	 * when an order with an ID is loaded and the step is above 0.
	 */
	private void installGLViewing(KeyStroke stroke)
	{
		EAction a = new EAction(this)
		{
			public void runAction(ActionEvent e)
			{
				if (wipData != null) 
				{
					String wOID = wipData.getLedger().getID();
					int gen = wipData.getLedgerGen().getGen();
					if (!wOID.equals("") && gen > 0) 
					{
						ViewGL view = new ViewGL(wOID, gen);
						EclipseWindowController.showDialog(WorkOrderEntry.this, view, true);
					}
				}
			}
		};
		ActionMap amap = getActionMap();
		InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		amap.put("GLViewing", a);
		imap.put(stroke, "GLViewing");
	}	
	
	/**
	 * Returns the item selected in the tree.
	 */
	public SelectedItem getSelectedTreeView() 
	{
		return treeView.getSelectedItem();
	}
	
	/**
	 * Stores the main divider position at position 1,1,1; windowCloseAllowed lowers it and saves
	 * it as a screen setting.
	 */
	private EDynArray getSplitLocations()
	{
		EDynArray e = new EDynArray();
		e.set(1, 1, 1, mainSplitPane.getDividerLocation());
		return e;
	}
	
	/**
	 * True locks every registered input field and disables every registered check box, leaving
	 * other component types as they are; false does the reverse, and the base class handles the
	 * rest.
	 */
	public void setIDOnly(boolean id)
	{
		for (Component c : wipManager.fieldMap.values())
		{
			if (c instanceof InputField)
			{
				((InputField) c).setEditable(!id);
			}
			else if (c instanceof EclipseCheckBox)
			{
				((EclipseCheckBox) c).setEnabled(!id);
			}
		}
		super.setIDOnly(id);
	}
	
	public void frameOpened(EclipseFrameEvent e)
	{
		// This section checks to see if the Add On product is 
		// activated or if the user is authorized to use the work order entry system.
		if (!WOenabled && !allowCutView)
		{
			EclipseOptionPane.showErrorMessage("e6", this,
			"Work Order Entry is an Add-On Product. Please call Eclipse!");
			closeWindow(false);
			setReturnValue(NOT_ENABLED);
			return;
		}
		else if (!Authorization.checkKey("WOE.ALLOWED"))
		{
			EclipseOptionPane.showAuthorizationError("a1", this);
			closeWindow(false);
			return;
		}
		// The window starts with only the ID field usable, until an order is loaded.
		setIDOnly(true);
		// An authorization level below 2 makes the window view-only and, in inputValueChanged,
		// blocks NEW.
		level = Authorization.getLevel("WOE.ALLOWED");
		if (level < 2)
		{
			setViewOnly(true);
		}
		if (view_only)
		{
			setViewOnly(true);
		}
		// Without WOE.AUTO.REC the user can't change the auto-rec type on steps.
		if (!Authorization.checkKey("WOE.AUTO.REC"))
		{
			stepDetailView.setARChangeAllowed(false);
		}
		EDynArray autorec = Tools.readControlRecord("WIP.AUTO.REC");
		if (autorec != null)
		{
			dflt_autorec = autorec.get(1).toString();
		}
		// Only the first character of the control record is kept, for example "ORDER" becomes "O";
		// it is passed to the make-available dialog and to WIP.MAKE.AVAIL.
		calcMethod = Tools.readControlRecord("WIP.INPROC.QTY").toString();
		if (!calcMethod.isEmpty())
		{
			calcMethod = calcMethod.substring(0, 1);
		}
		// An empty or blank setting, including a leading space such as " X" which becomes " ",
		// falls back to "O".
		if (calcMethod.trim().isEmpty())
		{
			calcMethod = "O";
		}
		
		stepDetailView.setAutoRecType(dflt_autorec);
		treeView.enableButtons();
		// Alt plus back-quote opens the GL view.
		installGLViewing(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_QUOTE, KeyEvent.ALT_MASK));
		if (!initialId.equals(""))
		{
			if (initialId.startsWith("T"))
			{
				createNewTemplate();
			}
			else if (initialId.startsWith("N"))
			{
				createNewOrder();
			}
			else
			{
				recallOrder(initialId);
				
				// If cutView is true and someone opens WOE we should display this 
				// message they should be able to view Cut orders but not do anything else
				if (!WOenabled)
				{
					if (!cutWorkOrder)
					{
						EclipseOptionPane.showErrorMessage("NotAuthWorkOrder", this ,"Work Order Entry is an Add-On Product. Please call Eclipse!");
						closeWindow(false);
						setReturnValue(NOT_ENABLED);
						return;
					}
					else
					{
						EclipseOptionPane.showErrorMessage("CutMessage", this ,"Work Order Entry is an Add-On Product.  Your site is authorized to view Work Orders only for Cut Products.");
					}
				}
				// After a recall the tree is drawn and its first item selected, which fires
				// itemSelected to fill the other views.
				treeView.display(wipData, 0, 0);
				treeView.selectFirstItem();
				mainHeaderView.display(wipData, 0, 0);
			}
		}
	}
	
	/**
	 * Tab indexes in the order initContent adds the tabs; PROCESS_VIEW and TOTALS_VIEW pick what
	 * setCollapsibleView shows.
	 */
	protected static final int STEP_TAB = 0;
	protected static final int HEADER_TAB = 1;
	protected static final int SUMMARY_TAB = 2;
	protected static final int PROCESS_VIEW = 0;
	protected static final int TOTALS_VIEW = 1;
	
	protected ProcessView processView;
	protected WIPStepDetail stepDetailView;
	protected WipSummaryTab summaryView;
	protected HeaderView headerView;
	protected TotalView totalView;
	protected TotalDetailView totalDetailView;
	protected TreeView treeView;
	protected MainHeaderView mainHeaderView;
	protected EclipseTabbedPane wipTabbedPane;
	/**
	 * The summary tab is drawn once per order; clear sets this back to true for the next one.
	 */
	protected boolean summaryDisplayNeeded = true;
	protected boolean isTemplate = false;
	/**
	 * Set by each successful updateField; windowCloseAllowed asks for a change reason while it is
	 * true, then clears it.
	 */
	protected boolean updated = false;
	protected JSplitPane mainSplitPane;
	protected EclipseCollapsiblePane collapsiblePane;
	protected JPanel treePane;
	protected JPanel rightPane;
	protected WIPStatusBar statusBar;
	/**
	 * The loaded order; null while the window is cleared.
	 */
	protected WipData wipData;
	protected ECheckBoxMenuItem showCancelOrderBox;
	protected String initialId = "";
	protected String SOETagId = "";
	protected boolean WOenabled = false;
	protected boolean cutWorkOrder = false;
	protected boolean allowCutView = false;
	protected String dflt_autorec = "";
	protected String calcMethod = "";
	protected WipDesignData designData;
	/**
	 * Return value set when the window closes because the add-on is missing.
	 */
	public static String NOT_ENABLED = "NOT_ENABLED";
	protected int level;
	protected FieldMap fieldMap = new FieldMap();
	protected WIPManager wipManager = new WIPManager();
	protected int lastTabIndex = 0;
	protected EMenuItem templateMenuItem;
	protected EMenuItem copyOrderMenuItem;

	protected final static int COPY_ID = 1;
	protected final static int COPY_QTY_FACTOR = 2;
	protected final static int COPY_BRANCH = 3;

	/**
	 * Calls the server to delete a new order.
	 */
	protected void deleteOrder()
	{
		// Only orders the server has just created and not yet kept can be deleted; anything else
		// is ignored.
		if ((wipData == null) || (wipData.getLedger() == null))
		{
			return;
		}
		if (!wipData.getLedger().isNewItem())
		{
			return;
		}
		int opt =
			EclipseOptionPane.showConfirmDialog(
					"c1",
					this,
				"Are you sure you want to delete this Work Order",
				"Delete Order",
				EclipseOptionPane.YES_NO_OPTION);
		if (opt != EclipseOptionPane.YES_OPTION)
		{
			return;
		}
		// OE.DEL.ORDER gets the ID, the ledger's sign value and true.
		OESubroutine sub =
			new OESubroutine(wipData.getLedger(), "OE.DEL.ORDER", 5);
		try
		{
			sub.setArg(0, wipData.getLedger().getID());
			sub.setArg(1, wipData.getLedger().getQSign());
			sub.setArg(2, true);
			sub.call();
			wipData = null;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// Runs even when the call fails: sales-order mode closes the window, otherwise the
			// window is cleared for the next order.
			if (!SOETagId.isEmpty())
			{
				closeWindow();
			}
			else
			{
				nextItem(true);
			}
		}
	}

	/**
	 * Clears all the fields so a next item can be displayed
	 */
	protected void nextItem(boolean skip_checks)
	{
		// Unless skip_checks is set, the close checks can stop the switch to a new order.
		if (!skip_checks)
		{
			if (!windowCloseAllowed())
			{
				return;
			}
		}
		if (wipData != null)
		{
			// Releases the lock on the order being left.
			wipData.getLedger().unlock();
		}
		wipData = null;
		clear();
		wipTabbedPane.setSelectedIndex(0);
		wipTabbedPane.setEnabled(false);
		templateMenuItem.setEnabled(false);
		copyOrderMenuItem.setEnabled(false);
		setIDOnly(true);
		// Sets view-only from the user's level alone, which drops any view-only state forced by
		// the last order.
		setViewOnly(level < 2);
		// Focus goes back to the work order ID field for the next entry.
		mainHeaderView.getWipField().requestFocus();
	}

	protected String selectEntity(boolean error_on_wip)
	{
		// Reads the entity of the current step; the methods below open vendor screens for it.
		int gen = wipData.getLedgerGen().getGen();
		String cn = wipData.getLedger().getEField(Ledger.PRODUCT_ENTITY, gen).toString();
		// An entity that starts with "W" is treated as another work order, not a vendor; with
		// error_on_wip set the user is told and null comes back, which the callers treat as stop.
		if (cn.startsWith("W"))
		{
			if (error_on_wip)
			{
				String message =
					"A separate work order was used for this step."
						+ "\u00feNo vendor could be found.";
				EclipseOptionPane.showErrorMessage("entity_error", this, message);
				return null;
			}
		}
		return cn;
	}

	private void doShowAPInquiry()
	{
		String cn = selectEntity(true);
		if (cn == null) { return; }
		Container p = null;
		// An empty entity opens nothing.
		if (cn.equals(""))
		{
			p = null;
		}
		else
		{
			p = new APInquiry(cn);
		}
		if (p != null)
		{
			EclipseWindowController.createWindow(this, p);
		}
	}

	private void doShowAPLedger()
	{
		String cn = selectEntity(true);
		if (cn == null) { return; }
		Container c = new APLedger(cn);
		EclipseWindowController.createWindow(this, c);
	}

	private void doShowVendorNotes()
	{
		String cn = selectEntity(true);
		if (cn == null) { return; }
		String note_type = "V";
		NotesMaintenance nm =
			new NotesMaintenance(note_type, cn, false);
		EclipseWindowController.createWindow(this, nm);
	}

	private void doShowVendorActivityViewing()
	{
		String customer_id = selectEntity(true);
		if (customer_id == null) { return; }
		ContentPane p = null;
		if (customer_id.equals(""))
		{
			p = null;
		}
		else
		{
			// Opens the entity log with type "C" for the step's entity; the work order log below
			// uses type "O" with the order ID.
			p = new EntityLog("C", customer_id);
		}
		if (p != null)
		{
			EclipseWindowController.createWindow(this, p);
		}
	}

	private void doShowVendorActivityEntry()
	{
		String customer_id = selectEntity(true);
		if (customer_id == null) { return; }
		Container p = null;
		if (customer_id.equals(""))
		{
			p = null;
		}
		else
		{
			p = new CallTrackingEntry(TrackingLog.createNew(customer_id));
		}
		EclipseWindowController.createWindow(this, p);
	}

	private void doShowWorkOrderActivityLog()
	{
		// Needs a loaded order, since it reads the ledger ID directly.
		Container p = new EntityLog("O", wipData.getLedger().getID());
		EclipseWindowController.createWindow(this, p);		
	}

	/** Handles all changes to input fields
	 */
	public void inputValueChanged(InputChangeEvent e)
	{
		// The header ID field either starts a new order, when the text is NEW in any case, or
		// recalls the entered order.
		if (e.getSource().equals(mainHeaderView.getWipField()))
		{
			if ((mainHeaderView.getWipField().getDisplayString()).equalsIgnoreCase("NEW"))
			{
				// Users below level 2 are refused with a message.
				if (level < 2)
				{
					String msg = "You are not authorized to create a new work order.";
					EclipseOptionPane.showMessageDialog("newError", this, msg);
				} 
				else
				{
					createNewOrder();
				}
			}
			else
			{
				// Only the part before the first dot is kept, so "12345.002" recalls order
				// "12345".
				String id = Tools.field(e.getNewID(), ".", 1);
				// Unlike frameOpened, this path also moves focus to the step table once the order
				// is drawn.
				recallOrder(id);
				treeView.display(wipData, 0, 0);
				treeView.selectFirstItem();
				mainHeaderView.display(wipData, 0, 0);
				stepDetailView.requestTableFocus();
			}
		}
		else if (e.getSource() instanceof InternalFieldIDSupport)
		{
			InternalFieldIDSupport idf = (InternalFieldIDSupport) e.getSource();
			int fieldId = idf.getInternalFieldId();
			// Quantity-out, quantity-in and product description edit the selected line, so they go
			// through the product update path.
			if ((fieldId == fieldMap.MA_QTY_OUT_FIELD.getFieldId()) ||
					(fieldId == fieldMap.MA_QTY_IN_FIELD.getFieldId()) ||
					(fieldId == fieldMap.MA_PRODUCT_DESC_FIELD.getFieldId()))
			{
				updateProductField((Component) e.getSource(), fieldId, e.getNewID(), e.getOldID(), e.getOldDisplayString());
			}
			else if (fieldId == fieldMap.VENDOR_FIELD.getFieldId())
			{
				String oldShipFrom = e.getOldID();
				String oldName = e.getOldDisplayString();
				// A vendor set for the first time is saved directly; replacing one needs the
				// change dialog.
				if (oldShipFrom.isEmpty())
				{
					updateField(fieldId, e.getNewID(), oldShipFrom, oldName,
							false);
				}
				else if (!changeShipFrom(e.getNewID(), oldShipFrom, oldName))
				{
					// When the change dialog is declined, the old ID and name are written back
					// both through the manager and into the input field.
					Component field = wipManager.fieldMap.get(fieldId);
					wipManager.displayData(field, new WipItem(oldShipFrom, oldName), fieldMap.map.get(fieldId));
					wipManager.fieldMap.get(fieldId).requestFocus();
					InputField inputField = (InputField) field;
					EDynArray oldValue = new EDynArray();
					oldValue.set(1, oldShipFrom);
					oldValue.set(2, oldName);
					inputField.setValue(oldValue);
				}
			}
			else if (fieldId == fieldMap.HEADER_BR_FIELD.getFieldId())
			{
				String oldBranch = e.getOldID();
				String oldBrDisp = e.getOldDisplayString();
				// A branch set for the first time is saved directly; replacing one needs the
				// confirm and reprice questions in changeBranch, and a refusal only redraws the
				// old branch.
				if (oldBranch.isEmpty())
				{
					updateField(fieldId, e.getNewID(), oldBranch, oldBrDisp,
							false);				
				}
				else if (!changeBranch(e.getNewID(), oldBranch, oldBrDisp))
				{
					Component field = wipManager.fieldMap.get(fieldId);
					wipManager.displayData(field, new WipItem(oldBranch,
							oldBrDisp), fieldMap.map.get(fieldId));
					wipManager.fieldMap.get(fieldId).requestFocus();
				}				
			}
            else if (fieldId == fieldMap.STATUS_FIELD.getFieldId())
			{
				String oldStatus = e.getOldID();
				String newStatus = e.getNewID();
				// Picking the same status again does nothing; statuses other than "I" are saved
				// with no server check.
				if (newStatus.equals(oldStatus))
				{
					return;
				}
				if (!newStatus.equals("I"))
				{
					updateField(fieldId, e.getNewID(), e.getOldID(), e.getOldDisplayString(), false);
					return;
				}
				// Moving to "I" needs SOE.WORK.ORDER.CHECK first; it returns an error (arg 1) and,
				// when action is needed, a flag (2), the actions (3) and the responses (4).
				EclipseSubroutine sub = new EclipseSubroutine("SOE.WORK.ORDER.CHECK", 5);
				sub.setArg(0, wipData.getLedger().getID());
				try
				{
					sub.call();
					String errMsg;
					String action_required = sub.getArg(2);
					if (!action_required.equals("")) 
					{
						EDynArray credit_actions = new EDynArray(sub.getArg(3));
						EDynArray resps = new EDynArray(sub.getArg(4));
						// If the user aborts the actions, the error from the first call decides
						// the result; otherwise the answers are sent back and the second call's
						// error decides it.
						boolean abort = ActionManager.displayActions(this, credit_actions, resps);
						if (abort)
						{
							errMsg = sub.getArg(1).toString(); 
						}
						else
						{
							sub.setArg(3, credit_actions);
							sub.setArg(4, resps);
							sub.call();
							errMsg = sub.getArg(1).toString(); 
						}
					}
					else
					{
						errMsg = sub.getArg(1).toString();
					}
					// On an error the process view is redrawn from the stored data, which puts the
					// old status back on screen, and focus returns to the status field.
					if (!errMsg.equals(""))
					{
						EclipseOptionPane.showErrorMessage("cred_err",this, errMsg);
						SelectedItem item = treeView.getSelectedItem();
						processView.display(wipData, item.getGen(), 0);
						wipManager.fieldMap.get(fieldId).requestFocus();				
					}
					else
					{
						updateField(fieldId, e.getNewID(), e.getOldID(), e.getOldDisplayString(), false);
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}	            	
			}
			else if (fieldId == fieldMap.TO_BE_PROCESSED.getFieldId())
			{
				EDynArray addlInfo = new EDynArray();
				boolean updateToBeProcessedField = true;
				// Only a move into "S" asks for a process-on date; all other changes send empty
				// additional info.
				if (e.getNewID().equals("S") && !e.getOldID().equals("S"))
				{
					String processOnDateString = "";
					final int today = Tools.uniInt(ToolsDateTime.getHostDate());
					final DateInput processOnDate = new DateInput("shipOnDate");
					// Dates before the host's current date are cleared as soon as they are
					// entered, so only today or later can be kept.
					processOnDate.addInputChangeListener(new InputChangeListener()
					{
						public void inputValueChanged(InputChangeEvent evt)
						{
							if (Tools.uniInt(evt.getNewID()) < today)
							{
								processOnDate.setValue("");
							}
						}

					});
					EDynArray result;
					// The prompt repeats while no date has been given; a cancelled or empty dialog
					// stops the loop and leaves the field unsaved.
					while (processOnDateString.equals("")) 
					{
						result =
							EclipseOptionPane.showInputDialog(
									"ChangeToBeProceesedDate", 
									this, 
									"Process On", 
									processOnDate,
									"Change Process Date");
						if ((result == null) || (result.toString().equals("")))
						{
							updateToBeProcessedField = false;
							break;
						}
						else
						{
							processOnDateString = result.toString(1,1,1);
						}
					}
					// The chosen date goes to the update at position 1 of the additional info.
					addlInfo.set(1, processOnDateString);
				}
				if (updateToBeProcessedField)
				{
					updateField(fieldId, e.getNewID(), e.getOldID(), e.getOldDisplayString(), false, addlInfo);                	
				}
				else
				{
					// When the date was refused, the selected item is redrawn, which puts the old
					// value back.
					SelectedItem item = treeView.getSelectedItem();
					redisplay(item.getGen(), item.getLine(), false);
				}
            }
			else
			{
				updateField(fieldId, e.getNewID(), e.getOldID(), e.getOldDisplayString(), false);
			}
		}
	}

	private void updateProductField(Component field, int fieldId, String newId, String oldId,
			String oldDisp)
	{
		// A new update manager is made for each change, over the current wipData and the selected
		// tree item.
		WipFieldUpdateManager updManager =
			new WipFieldUpdateManager(this, fieldMap, wipManager, wipData);
		SelectedItem item = treeView.getSelectedItem();
		if (!updManager.updateProductField(fieldId, item, newId, oldId, oldDisp))
		{
			// On failure the selected item is redrawn so the field shows the stored value again.
			redisplay(item.getGen(), item.getLine(), false);			
		}
	}

	/**
	 * reloadTree needs ONLY be true when updating the status as 'O'
	 *
	 */
	public void redisplay(int gen, int line, boolean reloadTree)
	{
		// Every view is redrawn for the given step and line, the summary only the first time per
		// order.
		totalView.display(wipData, gen, line);
		totalDetailView.display(wipData, gen, line);
		headerView.display(wipData, gen, line);
		processView.display(wipData, gen, line);
		stepDetailView.display(wipData, gen, line);
		if (summaryDisplayNeeded)
		{
			summaryView.display(wipData, 0, 0);
			summaryDisplayNeeded = false;
		}
		// Usually only the selected tree node is redrawn; a full reload rebuilds the tree so
		// changes to other steps also show.
		if (!reloadTree)
		{
			treeView.redisplaySelectedNode(wipData);
		}
		else
		{
			treeView.displayData(wipData, gen, line);
		}
		statusBar.display(wipData, gen);
	}

	private boolean updateField(int fieldId, String newId, String oldId, String oldDisp, boolean allowTemplate)
	{
		// Passes an empty additional info array.
		return updateField(fieldId, newId, oldId, oldDisp, allowTemplate, new EDynArray());
	}
	
	private boolean updateField(int fieldId, String newId, String oldId, String oldDisp, boolean allowTemplate, EDynArray addlInfo)
	{
		boolean fieldUpdated = true;
		WipFieldUpdateManager updManager = new WipFieldUpdateManager(this, fieldMap, wipManager, wipData);
		SelectedItem item = treeView.getSelectedItem();
		if (updManager.updateField(fieldId, item, newId, oldId, oldDisp, allowTemplate, addlInfo))
		{
			// A status going from "C" or "I" back to "O" reloads the whole tree; any other
			// successful change redraws only the selected node.
			if (fieldId == fieldMap.STATUS_FIELD.getFieldId() && (oldId.equals("C") || oldId.equals("I")) && newId.equals("O")) 
			{
				redisplay(item.getGen(), item.getLine(), true);
			}
			else
			{
				redisplay(item.getGen(), item.getLine(), false);
			}
		}
		else
		{
			// On failure focus returns to the field, and false is returned so callers such as
			// makeTemplate and deleteStep can tell.
			wipManager.fieldMap.get(fieldId).requestFocus();
			fieldUpdated = false;
		}
		if (fieldUpdated)
		{
			updated = true;
		}
		
		return fieldUpdated;
	}

	/**
	* Test the status of the current step and set it to a canceled step.
	 *
	 */
	protected void deleteStep()
	{
		// Marks the selected step cancelled by setting its status to "X" through the normal update
		// path, then moves the selection to the next step when that worked.
		boolean deleteSuccessful = false;
		SelectedItem selItem = treeView.getSelectedItem();
		int gen = selItem.getGen();
		// Needs a real step (gen above 0) and a component registered under ID 3, the field ID used
		// in the update below.
		if ((gen > 0) && (wipManager.fieldMap.get(3) != null))
		{
			// A step already at "X" is not cancelled again; the user is pointed to the menu box
			// that hides cancelled steps.
			if (wipData.getLedger().getAllGensField(
					FieldKey.getFieldKey(6, gen)).equals("X"))
			{
				EclipseOptionPane.showMessageDialog("msg1", this,
					"This Step Has Already Been Canceled. You can choose "
							+ "to hide all Canceled Steps using Options Menu");
				return;
			}
			
			WipItem item = wipData.getField(fieldMap.STATUS_FIELD, gen);
			deleteSuccessful = updateField(3, "X", item.getId(), item.getDisplay(), false);
		}
		treeView.displayData(wipData, gen, 0);
		if (deleteSuccessful)
		{
			// After a cancel the selection moves one step on, or stays on the last one: with 5
			// steps, cancelling step 3 selects 4, and cancelling step 5 keeps 5.
			if (gen >= wipData.getGenCount())
			{
				gen = wipData.getGenCount();
			}
			else
			{
				gen++;
			}
		}
		treeView.selectGen(gen);
	}

	/** Adds or inserts a step at the selected step and selects it.
	 */
	protected void addStep(boolean insert)
	{
		// Does nothing with no order loaded or in view-only mode.
		if (wipData == null)
		{
			return;
		}
		if (isViewOnly())
		{
			return;
		}
		int gen = treeView.getSelectedItem().getGen();
		// A negative selection is sent as step 0.
		if (gen < 0)
		{
			gen = 0;
		}
		// WIP.ADD.STEP takes the ID, the selected step and ADD.STEP or INSERT.STEP; it returns the
		// step to select (1), new gen data (3), new line data (4) and an error (5).
		OESubroutine sub =
			new OESubroutine(wipData.getLedger(), "WIP.ADD.STEP", 6);
		sub.setArg(0, wipData.getLedger().getID());
		sub.setArg(1, gen);
		if (insert)
		{
			sub.setArg(2, "INSERT.STEP");
		}
		else
		{
			sub.setArg(2, "ADD.STEP");
		}
		try
		{
			sub.call();
			gen = Tools.uniInt(sub.getArg(1));
			String errMsg = sub.getArg(5);
			if (!"".equals(errMsg))
			{
				// Even on error the step the server returned is selected before the message is
				// shown.
				treeView.selectGen(gen);
				EclipseOptionPane.showErrorMessage("adderr",this, errMsg);
				return;
			}
			// The gen and line data are replaced in place and the tree is rebuilt, so the new step
			// shows before it is selected.
			wipData.getGenData().setValue(sub.getArg(3));
			wipData.getLineData().setValue(sub.getArg(4));
			treeView.display(wipData,gen,0);
			treeView.selectGen(gen);
			wipManager.focusField(fieldMap.PROCESS_FIELD);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Displays the selected step and line in every view.
	 */
	public void itemSelected(WipSelectionEvent e)
	{
		// Ignores selections while no order is loaded or after frameClosed has cleared fieldMap.
		if ((wipData == null) || (fieldMap == null))
		{
			return;
		}
		SelectedItem item = treeView.getSelectedItem();
		int gen = item.getGen();
		int line = item.getLine();
		stepDetailView.display(wipData, gen, line);
		statusBar.display(wipData, gen);
		totalView.display(wipData, gen, line);
		totalDetailView.display(wipData, gen, line);
		headerView.display(wipData, gen, line);
		processView.display(wipData, gen, line);
		if (summaryDisplayNeeded)
		{
			summaryView.display(wipData, 0, 0);
			summaryDisplayNeeded = false;
		}
		// Field 1 of the selected step, read across all steps, is handed to the process and
		// product validations along with the ledger, so their lookups work on this step's value.
		String vn =
			wipData.getLedger().getAllGensField(
				FieldKey.getFieldKey(1, gen));
		fieldMap.processValidation.setVn(vn);
		fieldMap.productValidation.setData(wipData.getLedger(), vn);
	}
	
	/** Resets all fields to defaults (Empty)
	 */
	protected void clear()
	{
		WipData temp = new WipData(null, null, new EDynArray(), new EDynArray());
		int gen = 1;
		int line = 1;
		
		treeView.display(temp, gen, line);
		headerView.display(temp, gen, 0);
		processView.display(temp, gen, 0);
		stepDetailView.display(temp, gen, 0);
		summaryView.display(temp, 0, 0);
		totalView.display(temp, gen, 0);
		totalDetailView.display(temp, gen, 0);
		statusBar.display(temp, gen);
		mainHeaderView.display(temp, gen, line);
		// Lets the next order draw its summary again, and puts the cancelled-steps box back to its
		// unchecked, enabled state.
		summaryDisplayNeeded = true;
		showCancelOrderBox.setSelected(false);
		showCancelOrderBox.setEnabled(true);
	}

	public void displayAll()
	{
		// The tree is drawn first because its selection decides which step the other views show;
		// with no step selected (gen 0) they keep their old content.
		treeView.display(wipData, 0, 0);
		mainHeaderView.display(wipData, 0, 0);
		SelectedItem item = treeView.getSelectedItem();
		int gen = item.getGen();
		if (gen > 0)
		{
			headerView.display(wipData, gen, 0);
			processView.display(wipData, gen, 0);
			stepDetailView.display(wipData, gen, 0);
			totalView.display(wipData, gen, 0);
			totalDetailView.display(wipData, gen, 0);
			statusBar.display(wipData, gen);
			if (summaryDisplayNeeded)
			{
				summaryView.display(wipData, 0, 0);
				summaryDisplayNeeded = false;
			}
		}
	}
	
	public void stepComment()
	{
		// Edits the comments of the step the LedgerGen points at; the stored comments come from
		// the display of the vendor note field for that step.
		int stepGen = wipData.getLedgerGen().getGen();
		WIPStepComments sc = new WIPStepComments(wipData.getLedger(), stepGen);
		EclipseWindowController.showDialog(this, sc, true);
		String newComments = sc.getComments().toString();
		WipItem vendorNoteItem = wipData.getField(fieldMap.VENDOR_NOTE_LABEL, stepGen);
		EDynArray cmts = new EDynArray(vendorNoteItem.getDisplay());
		String oldComments = cmts.raiseString(1);
		// The update runs only when the text really changed, so closing the dialog without edits
		// doesn't mark the order updated.
		if (!newComments.equals(oldComments))
		{
			updateField(fieldMap.VENDOR_NOTE_LABEL.getFieldId(), newComments, vendorNoteItem.getId(), oldComments, false);
		}
	}

	public void makeAvailable()
	{
		// The local checks come first and name their code in the message key, for example
		// "makeError1" for a step that isn't open.
		String[] error  = makeStageValidation();
		if (error != null)
		{
			String code = error[0];
			String msg = error[1];
			EclipseOptionPane.showErrorMessage("makeError" + code, this,
					"Cannot use Make Available. " + msg);
			return;
		}
		OESubroutine subr = checkMoveOptionsSubr();
		if (subr == null)
		{
			EclipseOptionPane.showErrorMessage("makeError4", this,"Could not call server, try again later.");
			return;
		}
		
		// An error from the move options call (arg 4) stops the move.
		String errMsg = subr.getArg(4);
		if (!errMsg.isEmpty())
		{
			EclipseOptionPane.showErrorMessage("makeError4",this, errMsg);
			return;
		}
		
		
		EDynArray moPasser = new EDynArray(subr.getArg(2));
		EDynArray moptsData = new EDynArray(subr.getArg(3));
		int stepGen = wipData.getLedgerGen().getGen();
		// Needs the move flag at position 2 of the returned passer and a count above 0 at position
		// 7 of the options data; anything else is reported as not enough available quantity.
		if (moPasser.get(2).toBoolean() && (moptsData.get(7).toInt() > 0))
		{
			WIPMakeAvailable scr = new WIPMakeAvailable(wipData, stepGen,moptsData,calcMethod);
			EclipseWindowController.showDialog(this, scr, true);
			// Only when the dialog reports a change is the order reloaded: refreshOrder replaces
			// wipData, then the step lines and every view are redrawn from it.
			if (scr.getChanged())
			{
				WipData newData = stepDetailView.refreshWIPData();
				refreshOrder(newData);
				stepDetailView.refreshLines(newData);
				displayAll();
			}
		}
		else
		{
			EclipseOptionPane.showErrorMessage("makeError4", this, "There is not enough available quantities.");
		}
	}
	
	public OESubroutine checkMoveOptionsSubr()
	{
		String id = wipData.getLedger().getID();
		int stepGen = wipData.getLedgerGen().getGen();
		OESubroutine sub = null;
		// The item IDs on the current step, taken one level down, go at position 3 of the passer
		// sent to WIP.CHECK.MOVE.OPTS.
		EDynArray ldids = wipData.getLedger().getEField(Ledger.ITEMS_ON_GEN, stepGen).raise(1);
		EDynArray moPasser = new EDynArray();
		moPasser.set(3, ldids);
		try 
		{
			sub = new OESubroutine(id, "WIP.CHECK.MOVE.OPTS",5);
			sub.setArg(0, id);
			sub.setArg(1, stepGen);
			sub.setArg(2, moPasser);
			// Returns the subroutine itself so callers can read the passer (arg 2), options data
			// (3) and error (4); any exception gives null.
			sub.call();
			return sub;
		} catch (Exception ex) 
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	public void stageMaterial()
	{
		String[] error  = makeStageValidation();
		if (error != null)
		{
			String code = error[0];
			String msg = error[1];
			EclipseOptionPane.showErrorMessage("stageError" + code, this,
					"Cannot use Stage Material. " + msg);
			return;
		}
		OESubroutine subr = checkMoveOptionsSubr();
		if (subr == null)
		{
			// A failed server call ends silently here, while makeAvailable shows a message in that
			// case.
			return;
		}
		EDynArray moPasser = new EDynArray(subr.getArg(2));
		boolean stageOk = moPasser.get(1).toBoolean();
		String errMsg = subr.getArg(4);
		// Staging stops on the error text only when the passer's position 1 doesn't allow staging;
		// when it does, any error text is ignored.
		if (!errMsg.isEmpty() && !stageOk)
		{
			 EclipseOptionPane.showErrorMessage("stageError2",this, errMsg);
			 return;
		}
		EDynArray moptsData = new EDynArray(subr.getArg(3));		
		if (stageOk)
		{
			boolean forceNewGen = false;
			// A "0" anywhere in position 3 of the options data, or an empty position 5, forces
			// staging onto a new step with no list of existing ones.
			if (moptsData.get(3).find("0") != null)
			{
				forceNewGen = true;
			}
			if (moptsData.get(5).toString().equals(""))
			{
				forceNewGen = true;
			}
			// Null means the user cancelled picking the step or the date.
			String[] dateAndGen = stageMaterialGetGen(forceNewGen);
			if (dateAndGen == null)
			{
				return;
			}
			String date = dateAndGen[0];
			String targetGen = dateAndGen[1];
			// After the WIP.MAKE.AVAIL call the order is reloaded and redrawn the same way as in
			// makeAvailable.
			stageMaterialSubr(moptsData, date, targetGen);
			WipData newData = stepDetailView.refreshWIPData();
			refreshOrder(newData);
			stepDetailView.refreshLines(newData);
			displayAll();
		}
		else
		{
			 EclipseOptionPane.showErrorMessage("stageError4",this, "Stage option not available. " + errMsg);
		}
	}
	
	private String[] stageMaterialGetGen(boolean forceNewGen)
	{
		// Returns a two-entry array: index 0 holds the date when a new step is wanted, index 1
		// holds the chosen existing step, and the other entry stays null; null overall means
		// cancel.
		String[] dateAndGen = new String[2];
		EDynArray headings = new EDynArray();
		headings.set(1, "Step\u00fdProcess\u00fdStart Date\u00fdCompletion Date");
		headings.set(2, "4\u00fd10\u00fd8\u00fd8");
		headings.set(3, "Left\u00fdLeft\u00fdLeft\u00fdLeft");
		EDynArray gensData = stageMaterialGetGenData();
		EDynArray gens = gensData.get(1);
		EDynArray gensDisplay = gensData.get(2);
		String genID;
		// NEW is always first in the list, so a count above 1 means there is at least one existing
		// step to offer; otherwise NEW is used without asking.
		if ((gensData.dcount(1) > 1) && !forceNewGen)
		{
			MenuTableDialog dialog = new MenuTableDialog(this, "Select Generation", headings, gensDisplay, gens);
			dialog.showDialog();
			genID = dialog.getSelectedID();
			if (genID.equals(""))
			{
				return null;
			}
		}
		else
		{
			genID = "NEW";
		}
		if (genID.equals("NEW"))
		{
			String date = stageMaterialGetGenDate();
			if (date == null)
			{
				return null;
			}
			dateAndGen[0] = date;
		}
		else
		{
			dateAndGen[1] = genID;
		}
		return dateAndGen;
	}
	
	private String stageMaterialGetGenDate()
	{
		// Asks up to 10 times for a date that is later than the current step's completion date,
		// and returns null on cancel or when the limit is reached.
		String date = null;
		boolean validDate = false;
		int limit = 0;
		int currentDate = wipData.getLedger().getEField(Ledger.SHIP_DATE).toInt();
		while (!validDate)
		{
			// The counter is raised before the check, so the eleventh pass shows the limit error
			// instead of an eleventh prompt.
			if (++limit > 10)
			{
				EclipseOptionPane.showErrorMessage("stageError5",this, "Limit of attepmts reached, try again later.");
				return null;
			}
			DateInput dateInput = new DateInput("stageDate");
			dateInput.setPreferredWidth(10);
			EDynArray pane = EclipseOptionPane.showInputDialog("stageNewDate",this,"Please specify the new date", dateInput, "New date");
			// An empty result from the dialog, or no date, is treated as a cancel.
			if (pane.equals(new EDynArray()) || dateInput.getID().equals(""))
			{
				return null;
			}
			date = dateInput.getID();
			// Dates are compared as plain integers against the step's completion date, so the date
			// must be strictly later; an equal date is refused.
			if (Integer.parseInt(date) > currentDate)
			{
				validDate = true;
			}
			else
			{
				EclipseOptionPane.showErrorMessage("stageError6",this, "The date must be after this generation's completion date");
			}
		}
		return date;
	}
	
	/**
	 * Builds the step list for staging: attribute 1 holds step numbers and attribute 2 holds
	 * display rows of step, process, start date and completion date.
	 */
	EDynArray stageMaterialGetGenData()
	{
		int currentGen = wipData.getLedgerGen().getGen();
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
		Ledger ledger = wipData.getLedger();
		EDynArray steps = ledger.getAllGensEField(Ledger.CUSTOMER_AUTHORIZATION);
		EDynArray process = ledger.getAllGensEField(Ledger.TRANSACTION_ID);
		EDynArray startDate = ledger.getAllGensEField(Ledger.ORDER_DATE);
		EDynArray completionDate = ledger.getAllGensEField(Ledger.SHIP_DATE);
		EDynArray data = new EDynArray();
		int rowCounter = 0;
		int stepNum = steps.raise(1).dcount();
		for (int gen = 1; gen <= stepNum; gen ++)
		{
			// A step is offered only if it isn't the current one, has no invoice ID, has a status
			// that starts with neither "T" nor "X", and has a process set.
			if ((currentGen != gen) && (ledger.getEField(Ledger.INVOICE_ID, gen).toString().equals("")) && (!ledger.getEField(Ledger.ORDER_STATUS, gen).toString().startsWith("T")) && (!ledger.getEField(Ledger.ORDER_STATUS, gen).toString().startsWith("X")) && (!ledger.getEField(Ledger.TRANSACTION_ID, gen).toString().equals("")))
			{
				rowCounter ++;
				data.set(1, rowCounter, gen);
				data.set(2, rowCounter, 1, steps.get(1, gen));
				data.set(2, rowCounter, 2, process.get(1, gen));
				data.set(2, rowCounter, 3, dateFormat.format(ToolsDateTime.convertDateEclipseToJava(startDate.get(1, gen).toString())));
				data.set(2, rowCounter, 4, dateFormat.format(ToolsDateTime.convertDateEclipseToJava(completionDate.get(1, gen).toString())));
			}
		}
		// NEW goes first in both attributes; for three steps where the current one is 2 and the
		// others qualify, attribute 1 becomes NEW, 1, 3.
		data.insert(1, 1, "NEW");
		data.insert(2, 1, "NEW");
		return data;
	}
	
	private OESubroutine stageMaterialSubr(EDynArray moptsData, String date, String targetGen)
	{
		int stepGen = wipData.getLedgerGen().getGen();
		String id = wipData.getLedger().getID();
		String actionId = "1";
		// WIP.MAKE.AVAIL gets the ID, current step, options data, date, calcMethod, action "1" and
		// target step; one of date and target step is null, as stageMaterialGetGen leaves it.
		OESubroutine subr = new OESubroutine(id, "WIP.MAKE.AVAIL", 8);
		subr.setArg(0, id);
		subr.setArg(1, stepGen);
		subr.setArg(2, moptsData);
		subr.setArg(3, date);
		subr.setArg(4, calcMethod);
		subr.setArg(6, actionId);
		subr.setArg(7, targetGen);

		try
		{
			subr.call();
		}
		catch (SessionException e)
		{
			e.printStackTrace();
			EclipseOptionPane.showErrorMessage("stageError4",this, "Could not stage material, try again later.");
			return null;
		}
		return subr;
	}
	
	private String[] makeStageValidation()
	{
		// The checks run in order and each failing one overwrites the one before it, so the last
		// failure wins: a template whose step isn't open returns code "1", and a back-ordered step
		// returns "2" no matter what else failed.
		int stepGen = wipData.getLedgerGen().getGen();
		String[] err = new String[2];
		String errCode = null;
		String errMsg = null;
		String workStatus = wipData.getLedger().getField(Ledger.WORK_STATUS, 1);
		if (workStatus.equals("T"))
		{
			errCode = "3";
			errMsg = "Cannot use it on Templates.";
		}
		String orderStatus = wipData.getLedger().getEField(Ledger.ORDER_STATUS, stepGen).toString();
		if (!orderStatus.equals("O"))
		{
			errCode = "1";
			errMsg = "The step is not open.";
		}
		String isBackOrderStep = wipData.getLedger().getEField(Ledger.WIP_BACKORDER_STEP, stepGen).toString();
		if (isBackOrderStep.equals("1"))
		{
			errCode = "2";
			errMsg = "You are not allowed to move material on a back ordered step.";
		}

		if (errCode != null)
		{
			err[0] = errCode;
			err[1] = errMsg;
			return err;
		}
		return null;
	}
	
	public void frameClosed(EclipseFrameEvent e)
	{
		// Empties and drops the shared maps and releases the order lock; methods that use
		// wipManager or fieldMap can't be used after this.
		wipManager.fieldMap.clear();
		fieldMap.map.clear();
		if ((wipData != null) && (wipData.getLedger() != null))
		{
			wipData.getLedger().unlock();
		}
		wipManager = null;
		fieldMap = null;
	}
	
	public boolean windowCloseAllowed()
	{
		// When changes were saved, the user may add a reason to the order log; the flag is cleared
		// either way so the question comes once.
		if (updated && (wipData != null))
		{
			StringBuffer comment = new StringBuffer();
			String label = "Changes have been saved. Add a reason to the log?";
			int ans =
				EclipseOptionPane.showReasonForChangeDialog(
					"saveProduct",
					this,
					false,
					label,
					comment,
					false);
			if (ans == EclipseOptionPane.YES_OPTION)
			{
				OrderTools.addComment(getWorkOrder(), comment.toString());
			}
			updated = false;
		}
		// The divider position is saved on every close attempt, including ones that are later
		// refused.
		ScreenSettings.setSetting("dividerLocations", getScreenSettingID(),getSplitLocations().lower(1).toString());
		// View-only windows and windows with no order may always close; otherwise a step with a
		// missing required field blocks the close.
		if (isViewOnly())
		{
			return true;
		}
		if (wipData == null)
		{
			return true;
		}
		if (wipData.getLedger() == null)
		{
			return true;
		}
		if (checkForWarningsAndErrors(true))
		{
			return false;
		}
		// The lock is released before the base class makes the final decision.
		wipData.getLedger().unlock();
		return super.windowCloseAllowed();
	}
	
	/**
	 * Checks every step of the work order for missing required fields.
	 * return true if there was an error !
	 */
	public boolean checkForWarningsAndErrors(boolean show_error)
	{
		// Checks steps from 1 up and stops at the first with a problem; if step 2 lacks a process,
		// it is selected, the user is told, and true comes back.
		for(int gen = 1; gen <= wipData.getGenCount(); gen++)
		{
			boolean result = checkForWarningsAndErrors(show_error, gen);
			if (result) { return true; }
		}
		return false;
	}

	public boolean checkForWarningsAndErrors(boolean show_error, int gen)
	{
		// A non-empty VENDOR.FREIGHT.TERMS control record makes freight terms required on every
		// step.
		String checkFreight = Tools.readControlRecord("VENDOR.FREIGHT.TERMS").toString(1);
		// Cancelled steps and view-only windows are never checked. Each check also needs
		// show_error, so a call with false always returns false.
		if(!wipData.getField(fieldMap.STATUS_FIELD, gen).getId().equals("X") && !isViewOnly())
		{
			if(wipData.getLedger().getField(Ledger.ORDER_STATUS, gen).equals("") && show_error)
			{
				EclipseOptionPane.showErrorMessage("statusReq",this, "Status is Required");
				treeView.selectGen(gen);
				wipTabbedPane.setSelectedIndex(0);
				wipManager.focusField(fieldMap.STATUS_FIELD);
				return true;
			}
			else if(wipData.getLedger().getField(Ledger.TRANSACTION_ID, gen).equals("") && show_error)
			{
				EclipseOptionPane.showErrorMessage("processStatus", this, "Process is Required");
				treeView.selectGen(gen);
				wipTabbedPane.setSelectedIndex(0);
				wipManager.focusField(fieldMap.PROCESS_FIELD);
				return true;
			}
			else if(wipData.getLedger().getField(Ledger.DOLLAR_ENTITY, gen).equals("") && show_error)
			{
				EclipseOptionPane.showErrorMessage("vendorName", this, "Vendor is Required");
				treeView.selectGen(gen);
				wipTabbedPane.setSelectedIndex(0);
				wipManager.focusField(fieldMap.VENDOR_FIELD);
				return true;
			}
			else if (!isViewOnly() && wipData.getLedger().getField(Ledger.ITEMS_ON_GEN, gen).isEmpty() && show_error && gen == 1)
			{
				EclipseOptionPane.showErrorMessage("materialRequired", this, "The first step must have material added to close this order");
				treeView.selectGen(gen);
				wipTabbedPane.setSelectedIndex(0);
				stepDetailView.requestTableFocus();
				return true;				
			}
			else if(!checkFreight.equals("") && wipData.getLedger().getField(Ledger.FRT_EXEMPT_OUT, gen).equals("")
				&& !wipData.getField(fieldMap.STATUS_FIELD, gen).getId().equals("X")
				&& !isViewOnly() && show_error)
			{
				EclipseOptionPane.showErrorMessage("frieghtTerms", this, "Freight Terms are Required");
				treeView.selectGen(gen);
				// Freight terms are on the Header tab, so that tab is chosen instead of Step
				// Detail.
				wipTabbedPane.setSelectedIndex(1);
				wipManager.focusField(fieldMap.HEADER_FREIGHT_FIELD);			 
				return true;
			}
		}
		return false;
	}
	
	protected void copyOrder()
	{
		// Runs the close checks first, so a change reason may be asked for and a step with a
		// missing field blocks the copy.
		if (windowCloseAllowed())
		{
			String qtyFactor = "1";
            String orderBr = wipData.getLedger().getEField(Ledger.PRICE_BRANCH, 1).toString();
            String wOID = wipData.getLedger().getID();	
            // The copy screen starts with a quantity factor of "1" and the price branch of step 1,
            // then the source order is recalled so this window keeps showing it.
            WipCopy copy = new WipCopy(wipData.getLedger(), qtyFactor, orderBr);
            EclipseWindowController.createWindow(this, copy);
            recallOrder(wOID);
		}
	}

	protected void makeTemplate()
	{
		//get current step
		SelectedItem selItem = treeView.getSelectedItem();
		int gen = selItem.getGen();
		// The step that the LedgerGen points at must have both an entity and a process before the
		// order can become a template.
		Ledger stepData = wipData.getLedgerGen().getLedger();
		String msg = "";
		String title = "Make Template";
		if(stepData.getField(Ledger.PRODUCT_ENTITY).equals("")
		|| stepData.getField(Ledger.TRANSACTION_ID).equals(""))
		{ 
			msg = "Current Step Must be Filled Out First!";
			EclipseOptionPane.showConfirmDialog("stepIncomplete", this, msg, title, EclipseOptionPane.OK_OPTION, EclipseOptionPane.ERROR_MESSAGE);
			return;
		}
		
		int ans;
		msg = "Turn Work Order into a Template?";
		ans = EclipseOptionPane.showConfirmDialog(
			"makeTempMsg",
			this,
			msg,
			title,
			EclipseOptionPane.YES_NO_OPTION, 
			EclipseOptionPane.QUESTION_MESSAGE);
		
		if (ans != EclipseOptionPane.YES_OPTION) // Clicked no
		{	
			return;
		}
		
		msg = "";
		int genCtr;
		int genCt = wipData.getGenCount();
		// The loop stops at the first step that is in process ("I") or complete ("C").
		for( genCtr = 1; (genCtr <= genCt) &&(msg.equals(""));genCtr++)
		{
			EDynArray orderStatus = wipData.getLedger().getEField(Ledger.ORDER_STATUS);
			String genStatus = orderStatus.get(1, genCtr).toString();
			if(genStatus.equals("I") || genStatus.equals("C"))
			{
				msg = "Cannot Have any Steps InProcess or Complete!";
			}
		}
		if(!msg.equals(""))
		{
		 	EclipseOptionPane.showConfirmDialog("stepInprocessCompleted", this, msg, title, EclipseOptionPane.OK_OPTION, EclipseOptionPane.ERROR_MESSAGE);
			return;
		}
		boolean templateSuccessful = true;
		// Each step is selected before it is updated because updateField works on the tree's
		// selected item; cancelled steps are skipped.
		for(genCtr = 1; genCtr <= genCt; genCtr++)
		{
			treeView.selectGen(genCtr);
			WipItem item = wipData.getField(fieldMap.STATUS_FIELD, genCtr);
			if (!item.getId().equals("X"))
			{
				// allowTemplate is true here, so the update path accepts the "T" status.
				boolean createdGenTemplate = updateField(3, "T", item.getId(), item.getDisplay(), true);
				if (templateSuccessful && !createdGenTemplate)
				{
					templateSuccessful = false;
				}
			}
		}
		// The order is marked a template, and the menu item disabled, only when every step
		// changed.
		if (templateSuccessful)
		{
			isTemplate = true;
			templateMenuItem.setEnabled(false);	
		}
		// Puts back the selection the user had before the loop.
		treeView.selectGen(gen);
		treeView.displayData(wipData, gen, 0);
	}
	
	protected void cancelOrder()
	{
		if (wipData == null) 
		{
			return;
		}
		if ((wipData.getLedger() == null))
		{
			return;
		}
		// An order the server has just created is deleted, not cancelled.
		if (wipData.getLedger().isNewItem())
		{
			deleteOrder();
			return;
		}
		//Attempt to cancel an entire Work Order
		int op =
			EclipseOptionPane.showConfirmDialog(
					"c12",
				this,
				getCancelMsg(),
				"Cancel Work Order",
				EclipseOptionPane.YES_NO_OPTION);
		if (op != EclipseOptionPane.YES_OPTION)
		{
			return;
		}
		StringBuffer buffer = new StringBuffer();
		int opt =
			EclipseOptionPane.showReasonForChangeDialog(
				"reason",
				this,
				false,
				"Please Enter Reason For Cancel",
				buffer,
				EclipseOptionPane.OK_CANCEL_OPTION);
		if (opt == EclipseOptionPane.OK_OPTION)
		{
			String id = wipData.getLedger().getID();
			// WIP.CANCEL.ORDER takes the ID and the reason; it returns a message (arg 2) and a
			// type (arg 3), where NO.CANCEL refuses and AUTH asks for another user's
			// authorization.
			OESubroutine sub =
				new OESubroutine(id, "WIP.CANCEL.ORDER", 5);
			sub.setArg(0, id);
			sub.setArg(1, buffer.toString());
			try
			{
				sub.call();
				EDynArray msg = new EDynArray(sub.getArg(2));
				String msgType = sub.getArg(3);
				if (msgType.equals("NO.CANCEL"))
				{
					EclipseOptionPane.showErrorMessage(
						"e11",
						this,
						msg.toString());
					return;
				}
				else if (msgType.equals("AUTH"))
				{
					// The AUTH message holds the prompt at 1,1 and the key at 1,2; a granted user
					// goes in arg 4 and the call is repeated, and a declined prompt falls through
					// to clearing the window.
					String user =
						Authorization.getAuthorization(this,
							msg.toString(1, 1),
							msg.toString(1, 2),
							0);
					if (!user.equals(""))
					{
						sub.setArg(4, user); // user authorization
						sub.call();
						msg = new EDynArray(sub.getArg(2));
						msgType = sub.getArg(3);
						if (msgType.equals("NO.CANCEL"))
						{
							EclipseOptionPane.showErrorMessage(
								"e11",
								this,
								msg.toString());
							return;
						}
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			// After the cancel the window is cleared without close checks; a NO.CANCEL refusal
			// returns earlier, leaving the order on screen.
			nextItem(true);
		}
		// In sales-order mode the window closes here even when the user declined the reason
		// dialog.
		if (!SOETagId.isEmpty())
		{
			closeWindow();
		}
	}

	private String getCancelMsg()
	{
		int ct = wipData.getLedger().getAllGensEField(Ledger.ORDER_STATUS).dcount(1);
		String invn = "";
		// Finds the first step that has an invoice ID and isn't cancelled; when one exists, the
		// warning names that invoice instead of the order.
		for (int gen = 1; gen <= ct; gen++)
		{
			//Check for Invoice
			invn =
				wipData.getLedger().getAllGensEField(Ledger.INVOICE_ID).toString(1,
							gen);
			if (wipData
					.getLedger()
					.getAllGensEField(Ledger.ORDER_STATUS)
					.toString(1, gen)
					.equals("X"))
			{
				invn = "";
			}
			if (!invn.equals(""))
			{
				break;
			}
		}
		String msg =
			"<html><font color=red>You are about to cancel Work Order: "
				+ wipData.getLedger().getID()
				+ "</font><br>Do you want to continue?</html>";
		if (!"".equals(invn))
		{
			msg =
				"<html><font color=red>You are about to cancel Invoice#: "
					+ wipData.getLedger().getID()
					+ "."
					+ Tools.padRight(invn, '0', 3);
			msg += "</font><br>Do you want to continue?</html>";
		}
		return msg;
	}

	public Ledger getWorkOrder()
	{
		return wipData.getLedger();
	}

	public String getTagID()
	{
		// Returns no ID when the order's STAT_CODE is "X".
		if (wipData.getLedger().getField(Ledger.STAT_CODE).equals("X"))
		{
			return "";
		}
		return wipData.getLedger().getID();
	}
	
	/** Tab Changed
	 * 
	 */	
	public void stateChanged(ChangeEvent e)
	{
		Object src = e.getSource();
		if (src == wipTabbedPane)
		{
			int newTabIndex = wipTabbedPane.getSelectedIndex();
			
			//This is to tell each view if it is currently visible or not.
			for (int tab = 0; tab < wipTabbedPane.getTabCount(); tab++)
			{
				Component comp = wipTabbedPane.getComponentAt(tab);
				if ((comp != null) && (comp instanceof WIPView))
				{
					((WIPView) comp).setCurrentlyVisible(tab == wipTabbedPane.getSelectedIndex());
				}
			}
			// Step Detail shows the process panel expanded, Header collapses it, and Summary swaps
			// in the totals panels; for example, going from Summary to Header puts the process
			// panel back and collapses it.
			switch (newTabIndex)
			{
			case STEP_TAB:
				if (lastTabIndex == SUMMARY_TAB)
				{
					setCollapsibleView(PROCESS_VIEW);
				}
				collapsiblePane.expand();
				break;
			case HEADER_TAB:
				if (lastTabIndex == SUMMARY_TAB)
				{
					setCollapsibleView(PROCESS_VIEW);
				}
				collapsiblePane.collapse();
				break;
			case SUMMARY_TAB:
				if (lastTabIndex != SUMMARY_TAB)
				{
					setCollapsibleView(TOTALS_VIEW);
				}
				collapsiblePane.expand();
				break;
			}
			// lastTabIndex is kept so the panel content is swapped only when entering or leaving
			// Summary.
			lastTabIndex = newTabIndex;
			// Fires a menu change so the selected tab's menus replace the old ones.
			fireMenuChangeEvent();
		}
	}
	
	public void fireMenuChangeEvent()
	{
		super.fireMenuChangeEvent();
	}
	private void setCollapsibleView(int view)
	{
		// Removes the current content before adding the new panels; any value other than
		// TOTALS_VIEW shows the process panel.
		collapsiblePane.removeAll();
		
		switch (view)
		{
		case TOTALS_VIEW:		
			collapsiblePane.add(totalView,BorderLayout.WEST);
			collapsiblePane.add(totalDetailView,BorderLayout.CENTER);
			collapsiblePane.setTitle("Step Totals");
			break;
		default:
			collapsiblePane.add(processView, BorderLayout.CENTER);
			collapsiblePane.setTitle("Process Information");
			break;
		}
		
	}
}
