/*
 * Runs one order-entry screen for sales ("S"), purchase ("P") and transfer ("T") orders. A
 * constructor only records what to open; frameOpened then creates a new order, recalls an existing
 * one or shows the initial order dialog. doLoadNewOrder and doLoadExistingOrder obtain a LedgerGen
 * and its Ledger, and orderLoaded and displayLedger push them to the tab panels, the entity panel,
 * the summary pane and the inner OEStatusBar. The fields ledger and ledger_gen are shared by
 * nearly every method and are null while no order is loaded; nextOrderImpl clears them and reopens
 * the initial dialog. Closing runs windowCloseAllowed, which calls closeOK's chain of checks and
 * ends with closeBody and unlocking the ledger.
 */
package com.obnedor.orderentry;

import com.obnedor.ActionManager;
import com.obnedor.AddOnProducts;
import com.obnedor.Authorization;
import com.obnedor.AutoRelogManager;
import com.obnedor.Common;
import com.obnedor.ContentPane;
import com.obnedor.DefaultEclipseTabbedContentPane;
import com.obnedor.EAction;
import com.obnedor.ECheckBoxMenuItem;
import com.obnedor.EDynArray;
import com.obnedor.ELabel;
import com.obnedor.EMenu;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseFrame;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseGlassPane;
import com.obnedor.EclipseMinimizablePane;
import com.obnedor.EclipseMinimizeEvent;
import com.obnedor.EclipseMinimizeListener;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSession;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.ImageLoader;
import com.obnedor.SessionException;
import com.obnedor.SolarCrashFeedback;
import com.obnedor.StaticDataManager;
import com.obnedor.TTYData;
import com.obnedor.TabPanel;
import com.obnedor.Tools;
import com.obnedor.ToolsDateTime;
import com.obnedor.UserInformation;
import com.obnedor.addon.johnstone.JohnstonePOTransmit;
import com.obnedor.customize.EclipseCustomizableComponent;
import com.obnedor.email.EmailSetup;
import com.obnedor.files.Entity;
import com.obnedor.files.FieldKey;
import com.obnedor.files.Initials;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.files.LedgerGen;
import com.obnedor.files.OrderTools;
import com.obnedor.inputs.InputValidationTools;
import com.obnedor.inputs.Validation;
import com.obnedor.locks.RecordLock;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.messaging.MessageDispatcher;
import com.obnedor.orderentry.coe.COEManager;
import com.obnedor.orderentry.prototype.NewInitialOrderValue;
import com.obnedor.orderentry.purchase.POEHeader;
import com.obnedor.orderentry.purchase.POETotals;
import com.obnedor.orderentry.sales.SOEEditDeposit;
import com.obnedor.orderentry.sales.SOEHeader;
import com.obnedor.orderentry.sales.SOETotals;
import com.obnedor.orderentry.sales.ShipDatePopup;
import com.obnedor.orderentry.transfer.TOEHeader;
import com.obnedor.orderentry.transfer.TOETotals;
import com.obnedor.orderentry.utils.OrderLocation;
import com.obnedor.queues.ProcurementConfirmation;
import com.obnedor.table.EclipseTable;
import com.obnedor.table.MenuTableDialog;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;
import com.intuit.dms.client.uif.threading.AbstractThreadSafeRunner;
import com.intuit.dms.client.uif.threading.EventThreadRunner;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.UUID;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Listens to four kinds of events: menu commands (actionPerformed), tab and ledger changes
 * (stateChanged with a ChangeEvent), summary pane moves (stateChanged with an
 * EclipseMinimizeEvent) and shipment tree selections (valueChanged). Most work happens on whatever
 * order the ledger field holds at that moment, so many methods assume a loaded order.
 */
public class OrderEntry extends DefaultEclipseTabbedContentPane implements ActionListener, ChangeListener, EclipseMinimizeListener, TreeSelectionListener
{
	/**
	 * setViewType maps the mode strings "SROE", "VPOE" and "VDOE" to these values; every other
	 * mode gives NONE. The value only travels to LedgerGen.recallOrder when an existing order is
	 * loaded.
	 */
	public enum DfltViewType
	{
		NONE, SROE, VPOE, VDOE
	}

	/**
	 * Order mode letter derived by setViewType, for example "S" for "VDOE"; an unrecognised mode
	 * string is kept as given. It picks the header and totals panels, the File menu items and the
	 * permission key checked in shouldShowPane.
	 */
	private String init_mode;

	/**
	 * Order ID passed at construction; when it is non-empty frameOpened recalls it directly
	 * instead of showing the initial dialog, and doLoadExistingOrder uses it to decide between
	 * closing and moving to the next order.
	 */
	private String init_oid;

	/**
	 * Generation recalled together with init_oid by frameOpened.
	 */
	private int init_gen;

	/**
	 * Title of the tab to select on the first displayLedger call; it is reset to "" right after
	 * use so later redisplays keep the tab the user picked.
	 */
	private String init_tab;

	/**
	 * Product ID handed to the OEBody constructor in createTabbedPanel.
	 */
	private String init_prod_id;

	/**
	 * Line detail ID handed to the OEBody constructor in createTabbedPanel.
	 */
	private String init_ldid;

	/**
	 * Null until an order is created or recalled, and set back to null by openInitialDialog,
	 * nextOrderImpl and doSwitchEditMode before another order is loaded.
	 */
	private LedgerGen ledger_gen;

	/**
	 * Kept equal to ledger_gen.getLedger() after each load; many methods dereference it without a
	 * null check and so require a loaded order.
	 */
	private Ledger ledger;

	/**
	 * When true and a recall in doLoadExistingOrder yields no order, the window closes instead of
	 * reopening the initial dialog; nextOrder sets it to false.
	 */
	private boolean auto_close;

	/**
	 * Post entry mode: frameOpened asks for a batch ID, and the order ID typed in the initial
	 * dialog is passed to the new order.
	 */
	private boolean post_entry;

	/**
	 * Set by stateChanged_STQ whenever the ledger reports a change; closeOK uses it to require one
	 * visit to the Status tab before closing.
	 */
	private boolean any_change;

	/**
	 * Only stored and returned by the pricing sharing accessors.
	 */
	private boolean coe_send_pricing;

	/**
	 * Only stored and returned by the availability sharing accessors.
	 */
	private boolean coe_send_availability;

	/**
	 * Opens an editable screen in the given mode with no order ID, so frameOpened goes to the
	 * initial dialog.
	 */
	public OrderEntry(String mode)
	{
		this(mode, null, false, 0);
	}

	/**
	 * Builds a screen for a new order described by value; init_oid stays null and newOrderValue is
	 * set, so frameOpened takes the new-order branch and skips the location check and the initial
	 * dialog.
	 */
	public OrderEntry(NewInitialOrderValue value)
	{
		this.newOrderValue = value;
		setViewType(value.getMode());
		qo_warning_required = true;
		init_tab = "";
		setHelpMnemonic('L');
		setNoWindowCloseIfUnvalidated(true);
		// Field 70 of Common read as a boolean; it only decides which extra items getExternalMenus
		// adds to the File menu.
		js_site = Tools.uniBoolean(Common.getField(70));
	}

	public OrderEntry(String mode, String initial_order)
	{
		this(mode, initial_order, false, 0);
	}

	public OrderEntry(String mode, String initial_order, boolean vonly)
	{
		this(mode, initial_order, vonly, 0);
	}

	public OrderEntry(String mode, String initial_order, boolean vonly, int initial_gen)
	{
		this(mode, initial_order, vonly, initial_gen, false);
	}

	public OrderEntry(String mode, String initial_order, boolean vonly, int initial_gen, String init_pn)
	{
		this(mode, initial_order, vonly, initial_gen, false, "", false, init_pn, false);
	}

	public OrderEntry(String mode, String initial_order, boolean vonly, int initial_gen, boolean auto_close)
	{
		this(mode, initial_order, vonly, initial_gen, auto_close, "");
	}

	public OrderEntry(String mode, String oid, boolean view_only, int gen, boolean auto_close, String initial_tab)
	{
		this(mode, oid, view_only, gen, auto_close, initial_tab, false);
	}

	public OrderEntry(

			String mode, String oid,

			boolean view_only,

			int gen,

			boolean auto_close,

			String initial_tab,

			String openMenuItem

	)
	{
		this(mode, oid, view_only, gen, auto_close, initial_tab, false, null, false, false, openMenuItem);
	}

	public OrderEntry(String mode, String oid, boolean view_only, int gen, boolean auto_close, String initial_tab, boolean post_entry)
	{
		this(mode, oid, view_only, gen, auto_close, initial_tab, post_entry, null, false);
	}

	public OrderEntry(String mode, String oid, boolean view_only, int gen, boolean auto_close, String initial_tab, boolean post_entry, String init_pn, String init_ldid)
	{
		this(mode, oid, view_only, gen, auto_close, initial_tab, post_entry, init_pn, init_ldid, false, false, "");
	}

	public OrderEntry(String mode, String oid, boolean view_only, int gen, boolean auto_close, String initial_tab, boolean post_entry, String init_pn, boolean activate_triggers)
	{
		this(mode, oid, view_only, gen, auto_close, initial_tab, post_entry, init_pn, activate_triggers, false, "");
	}

	public OrderEntry(String mode, String oid, boolean view_only, int gen, boolean auto_close, String initial_tab, boolean post_entry, String init_pn, String init_ldid, boolean activate_triggers)
	{
		this(mode, oid, view_only, gen, auto_close, initial_tab, post_entry, init_pn, init_ldid, activate_triggers, false, "");
	}

	public OrderEntry(String mode, String oid, boolean view_only, int gen, boolean auto_close, String initial_tab, boolean post_entry, String init_pn, boolean activate_triggers, boolean newDTSPurchaseOrder)
	{
		this(mode, oid, view_only, gen, auto_close, initial_tab, post_entry, init_pn, activate_triggers, newDTSPurchaseOrder, "");
	}

	public OrderEntry(String mode, String oid, boolean view_only, int gen, boolean auto_close, String initial_tab, boolean post_entry, String init_pn, String init_ldid, boolean activate_triggers, boolean newDTSPurchaseOrder)
	{
		this(mode, oid, view_only, gen, auto_close, initial_tab, post_entry, init_pn, init_ldid, activate_triggers, newDTSPurchaseOrder, "");
	}

	public OrderEntry(

			String mode, String oid,

			boolean view_only,

			int gen,

			boolean auto_close,

			String initial_tab,

			boolean post_entry,

			String init_pn,

			boolean activate_triggers,

			boolean newDTSPurchaseOrder,

			String openMenuItem

	)
	{
		this(mode, oid, view_only, gen, auto_close, initial_tab, post_entry, init_pn, "", activate_triggers, newDTSPurchaseOrder, openMenuItem);
	}

	/**
	 * Every other constructor except the NewInitialOrderValue one ends here. Nothing is loaded
	 * yet; the values are only stored until frameOpened runs, and view_only becomes both the
	 * forced and the initial view-only state.
	 */
	public OrderEntry(String mode, String oid, boolean view_only, int gen, boolean auto_close, String initial_tab, boolean post_entry, String init_pn, String init_ldid, boolean activate_triggers, boolean newDTSPurchaseOrder, String openMenuItem)
	{
		setMenuConstructorParameters(mode);
		setViewType(mode);

		init_oid = oid;
		init_gen = gen;
		init_tab = initial_tab;
		init_prod_id = init_pn;
		this.init_ldid = init_ldid;
		this.auto_close = auto_close;
		this.post_entry = post_entry;
		this.activate_triggers = activate_triggers;
		this.newDTSPurchaseOrder = newDTSPurchaseOrder;
		this.openMenuItem = openMenuItem;
		setForcedViewOnly(view_only);
		setInitViewOnly(view_only);
		qo_warning_required = true;
		setHelpMnemonic('L');
		setImplementsTaskQueues(true);
		setNoWindowCloseIfUnvalidated(true);
		js_site = Tools.uniBoolean(Common.getField(70));
	}

	/**
	 * Example: "VPOE" gives init_mode "P" and viewType VPOE, while "T" gives init_mode "T" and
	 * viewType NONE.
	 */
	private void setViewType(String mode)
	{
		if ("SROE".equals(mode))
		{
			init_mode = "P";
			viewType = DfltViewType.SROE;
		}
		else if ("VPOE".equals(mode))
		{
			viewType = DfltViewType.VPOE;
			init_mode = "P";
		}
		else if ("VDOE".equals(mode))
		{
			viewType = DfltViewType.VDOE;
			init_mode = "S";
		}
		else
		{
			init_mode = mode;
			viewType = DfltViewType.NONE;
		}
	}

	public boolean getInitViewOnly()
	{
		return init_view_only;
	}

	private void setInitViewOnly(boolean i_vo)
	{
		init_view_only = i_vo;
	}

	/**
	 * Returns the loaded ledger's ID, otherwise the first "."-separated field of init_oid,
	 * otherwise "". contentEquals compares screens by this value.
	 */
	public String getScreenIdentifier()
	{
		String s = "";

		if (ledger != null)
		{
			s += ledger.getID();
		}
		else if (init_oid != null)
		{
			s += Tools.field(init_oid, ".", 1);
		}

		return s;
	}

	public boolean isImageIndexingAllowed()
	{
		return true;
	}

	public LedgerGen getLedgerGen()
	{
		return ledger_gen;
	}

	public Ledger getLedger()
	{
		return ledger;
	}

	public OEStatusBar getStatusBar()
	{
		return oe_status_bar;
	}

	public EclipseTabbedPane getTabbedPane()
	{
		return tab_panel;
	}

	/**
	 * The authority key is built from the mode, for example "SOE.ALLOWED" for a sales screen;
	 * without it an error is shown and the pane is not opened.
	 */
	public boolean shouldShowPane(ContentPane parent)
	{
		String key = init_mode + "OE.ALLOWED";
		if (!Authorization.checkKey(key))
		{
			EclipseOptionPane.showErrorMessage(key, parent, "You do not have the proper authority.", "Order Entry");
			return false;
		}

		return true;
	}

	/**
	 * This is to prevent reminders from being re-displayed, but still allows them to pop up for the request to read prompt.
	 */
	public boolean shouldShowReminder(String remId, boolean displayOnce)
	{
		boolean shouldShow = true;

		// Only reminders flagged display-once are tracked: the first call for an ID records it and
		// returns true, later calls for the same ID return false.
		if (displayOnce)
		{
			if (Tools.locate(remId, noReDisplayRems, 1) > 0)
			{
				shouldShow = false;
			}
			else
			{
				noReDisplayRems.append(remId);
			}
		}

		return shouldShow;
	}

	/**
	 * Check to see if a request for reminder read needs to be done
	 */
	public boolean shouldRequestReadReminder(String remId)
	{
		boolean shouldRequest = true;

		// Every ID is tracked here regardless of any flag, so a read request is made once per
		// reminder for the life of this screen.
		if (Tools.locate(remId, requestToReadRems, 1) > 0)
		{
			shouldRequest = false;
		}
		else
		{
			requestToReadRems.append(remId);
		}

		return shouldRequest;
	}

	public void setPromptForLocation(boolean prompt)
	{
		promptForLocation = prompt;
	}

	/**
	 * A component already in the list is not added again, so refreshCustomComponents calls each
	 * one once.
	 */
	public void addCustomComponentToRefresh(EclipseCustomizableComponent component)
	{
		if (!customRefreshComponents.contains(component))
		{
			customRefreshComponents.add(component);
		}
	}

	/**
	 * This will run through all EclipseCustomizableComponents that want this method called
	 */
	public void refreshCustomComponents()
	{
		for (EclipseCustomizableComponent component : customRefreshComponents)
		{
			component.refreshCustomPropertiesOnOrderEntryUpdate();
		}
	}

	/**
	 * Runs once the window has opened and picks one of three paths: a NewInitialOrderValue creates
	 * the order after an ordered-by check, a non-empty init_oid recalls that order, and otherwise
	 * the initial dialog opens. Sales screens without a NewInitialOrderValue must pass a location
	 * check first, and post entry screens must get a batch ID, or the window closes.
	 */
	public void frameOpened(EclipseFrameEvent e)
	{
		if (newOrderValue != null)
		{
			String orderedBy = "";
			//check if need to show auth_order_by prompt
			boolean orderedByOk = false;
			try
			{
				// Server subroutine with six arguments; argument 0 carries the ship-to, and
				// arguments 1 to 3 return display rows, matching IDs and an error code.
				EclipseSubroutine subr = new EclipseSubroutine("SOE.GET.AUTH.ORDER.BY", 6);
				subr.setArg(0, newOrderValue.getShipTo());
				subr.call();
				EDynArray authRecsDisp = new EDynArray(subr.getArg(1));
				EDynArray authRecsIds = new EDynArray(subr.getArg(2));
				String authError = subr.getArg(3);

				if (authError.equals("1")) // no prompt for ordered by
				{
					orderedBy = "";
					orderedByOk = true;
				}
				else if (authError.equals("2") || authError.equals("3")) // an authorization is required but none is on file
				{
					EclipseOptionPane.showMessageDialog("No auths listed", this, "No authorizations are listed for this customer and an authorization is required.", "", EclipseOptionPane.ERROR_MESSAGE);
					orderedByOk = false;
				}
				else // select valid order by from list
				{
					MenuTableDialog tbl = new MenuTableDialog(this, "Select Authorized Personnel", authRecsDisp, authRecsIds);
					tbl.setResizeWindowToFitTitle(true);
					tbl.showDialog();

					orderedBy = tbl.getSelectedID();
					// An empty selection, such as closing the list without choosing, leaves
					// orderedByOk false and stops the load.
					orderedByOk = !"".equals(orderedBy);
				}
				newOrderValue.setOrderedBy(orderedBy);
			}
			catch (Exception ex)
			{
				LOGGER.error("Error calling subroutine SOE.GET.AUTH.ORDER.BY", ex);
			}

			// Returning here leaves the window open with no ledger loaded.
			if (!orderedByOk)
			{
				return;
			}
			//make new order
			doLoadNewOrder(

					newOrderValue.getMode(), newOrderValue.getPriceBranch(),

					newOrderValue.getReceiveBranch(),

					newOrderValue.getShipBranch(),

					newOrderValue.getBillTo(),

					newOrderValue.getShipTo(),

					newOrderValue.getGlSource(),

					newOrderValue.getRequireDate(),

					newOrderValue.getShipDate(),

					newOrderValue.getPostOrderID(),

					newOrderValue.getOrderedBy(),

					newOrderValue.isPostEntry());

			//set ids
			if (ledger != null)
			{
				// Registers the order with the monitor, publishes its ID and gen as active IDs and
				// lets the summary pane follow generation changes.
				OrderEntryMonitor.getInstance().register(ledger);
				setActiveID("ORDER_ID", ledger.getID());
				setActiveID("ACTIVE_ID", ledger.getID());
				setActiveID("ORDER_GEN", ledger.getGen() + "");
				ledger.addGenerationListener(order_summary_panel);
			}
			// if the order is a bid, change the mode
			if (newOrderValue.isBid())
			{
				// The switch to bid mode happens only after the order exists and the body panel is
				// built.
				if (body_panel != null && ledger != null)
				{
					body_panel.doChangeModeToBid();
				}
			}
			// The new-order path ends here, so the location check, batch prompt and initial dialog
			// below never run for it.
			return;
		}
		else if ("S".equals(init_mode))
		{
			// On failure the window closes before any order is loaded; promptForLocation decides
			// whether the user is asked.
			OrderLocation oeLocation = new OrderLocation();
			boolean isGoodLoc = oeLocation.findOELocation(this, promptForLocation);
			if (!isGoodLoc)
			{
				closeWindow();
				return;
			}
		}
		// validate user enters a valid batchId before proceeding
		if (post_entry)
		{
			String msg = "Enter Batch ID";

			Validation val = new Validation("", "MCU");

			String title = getTitle();

			// Only whether the answer is empty is checked here; an empty answer closes the window.
			EDynArray ans = EclipseOptionPane.showInputDialog("BatchID", this, msg, val, "", title, 15, true, true);

			if (ans.equals(""))
			{
				closeWindow();
				return;
			}
		}
		// A given order ID is recalled directly with init_gen; otherwise the user chooses in the
		// initial dialog.
		if (init_oid != null && !init_oid.equals(""))
		{
			doLoadExistingOrder(init_oid, init_gen);
		}
		else
		{
			openInitialDialog(false);
		}

		if (ledger != null)
		{
			OrderEntryMonitor.getInstance().register(ledger);
			setActiveID("ORDER_ID", ledger.getID());
			setActiveID("ACTIVE_ID", ledger.getID());
			setActiveID("ORDER_GEN", ledger.getGen() + "");
			ledger.addGenerationListener(order_summary_panel);
			String credit = ledger.getAllGensField(Ledger.DTS_ORDER_ID);
			// The DTS order ID field across all gens is split on '~'. When part 1 is "CREDIT" and
			// part 3 is "1", a return check runs for each open item; afterwards the field is
			// rewritten with only parts 1 and 2, so the check does not run again. Example:
			// "CREDIT~S100~1" becomes "CREDIT~S100".
			if (Tools.field(credit, Character.valueOf('~'), 1).equals("CREDIT") && Tools.field(credit, Character.valueOf('~'), 3).equals("1"))
			{
				EDynArray data = new EDynArray("No Save");
				EDynArray action = new EDynArray();
				EDynArray resps = new EDynArray();
				//check which credit items can be returned
				EDynArray LD;
				EDynArray ldids = ledger.getAllGensEField(Ledger.OPEN_ITEMS);

				int ldct = Tools.dcount(ldids, '\u00fd');
				for (int x = 1; x <= ldct; x++)
				{
					String ldid = ldids.get(1, x).toString();
					LD = LedgerDetail.readLedgerDetail(ledger.getID(), ldid).getLDArray();
					int qty_ordered = LD.get(5).toInt(); //qty ordered
					data.set(1, "Dts Credit");

					OEActionManager.SOEReturnCheckAction(this, ledger, ldid, qty_ordered, data, action, resps);
				}

				//make sure no duplicate return
				String value = Tools.field(credit, Character.valueOf('~'), 1) + "~" + Tools.field(credit, Character.valueOf('~'), 2);
				// Saving the shortened value and redisplaying happens once, after every open item
				// has been checked.
				ledger.setField(Ledger.DTS_ORDER_ID, value);
				ledger.update(this);
				displayLedger();
			}
		}
	}

	/**
	 * Removes this screen's COE panel from the manager, then fires a relog using the pick-up-now
	 * state last computed by windowCloseAllowed.
	 */
	public void frameClosed(EclipseFrameEvent e)
	{
		if ((body_panel != null) && (body_panel.getCOEPanel() != null))
		{
			COEManager.getInstance().removeCOEOrderPanel(body_panel.getCOEPanel());
		}

		relogUser(isPickUpNow);
	}

	/**
	 * Stores the summary pane state and side, the entity panel state and the info panel state;
	 * initContent and initOrderSummaryPane read them back. It needs the panels created by
	 * initContent.
	 */
	private void saveMinimizeSettings()
	{
		setScreenSetting("SUMMARY.STATE", order_summary_panel.getPaneState());
		setScreenSetting("SUMMARY.SIDE", order_summary_panel.getPanePosition());
		setScreenSetting("ENTITIES.STATE", orderEntities.getPaneState());
		setScreenSetting("INFO.STATE", body_panel.getInfoPanel().getPaneState());
	}

	/**
	 * Clears the current order first, so after a cancelled dialog the screen holds no order and
	 * closes. Transfer mode uses its own dialog; other modes reuse init_order_dialog.
	 */
	private void openInitialDialog(boolean fireRelogEvent)
	{
		ledger = null;
		ledger_gen = null;
		any_change = false;
		if (init_mode.equals("T"))
		{
			// A new transfer dialog is built on every call, unlike the reused dialog for other
			// modes.
			TransferInitialOrderDialog trans_init = new TransferInitialOrderDialog(post_entry);
			String ret_val = EclipseWindowController.showDialog(this, trans_init, true);
			if (ret_val.equals("CANCEL"))
			{
				closeWindow();
				return;
			}
			if (trans_init.isNewItem())
			{
				// For a new transfer the dialog's ship branch fills the price branch slot and its
				// receive branch the receive slot; the required date serves as both required and
				// ship date, and GL source and ordered-by are empty.
				String prc_br = trans_init.getShipBranch();
				String shp_br = trans_init.getReceiveBranch();
				String bt = trans_init.getBT();
				String st = trans_init.getST();
				String dt = trans_init.getRequiredDate();
				String ord_id = "";
				if (post_entry)
				{
					ord_id = trans_init.getOID();
				}
				doLoadNewOrder("T", prc_br, shp_br, bt, st, "", dt, dt, ord_id, "", post_entry);
			}
			else
			{
				String oid = trans_init.getOID();
				String button_titles[] = { "Receiving", "Shipping" };
				char mnemonics[] = { 'R', 'S' };
				// Button 0 (Receiving) loads gen 2; any other return value, including a closed
				// dialog, loads gen 1.
				int gen = EclipseOptionPane.showOptionDialog("chooseGenQuestion", this, "Which generation would you like to view?", title, EclipseOptionPane.QUESTION_MESSAGE, button_titles, mnemonics, 0);
				if (gen == 0)
				{
					gen = 2; // Receiving is generation 2.
				}
				else
				{
					gen = 1; //Shipping is generation 1.
				}
				doLoadExistingOrder(oid, gen);
			}
			return;
		}

		// The dialog is created once and keeps its state between orders; resetOEInput clears it on
		// later calls.
		if (init_order_dialog == null)
		{
			init_order_dialog = new InitialOrderDialog(init_mode, post_entry, gl_sources);
		}
		else
		{
			init_order_dialog.resetOEInput();
		}

		// The relog flag is set only when field 3 of TTYData is true and the caller asks for it,
		// as nextOrderImpl does.
		if (Tools.uniBoolean(TTYData.getField(3)) && fireRelogEvent)
		{
			init_order_dialog.setShouldFireRelogEvent(true);
		}

		String return_opt = EclipseWindowController.showDialog(this, init_order_dialog, true);
		if (return_opt.equals("Cancel"))
		{
			closeWindow();
			return;
		}
		if (init_order_dialog.isNewItem())
		{
			String prc_br = init_order_dialog.getPriceBranch();
			String bt_cn = init_order_dialog.getDollarEntity();
			String st_cn = init_order_dialog.getProductEntity();
			String gl_src = init_order_dialog.getGLSource();
			String req_dt = init_order_dialog.getRequiredDate();
			String ship_dt = init_order_dialog.getShipDate();
			String orderedBy = init_order_dialog.getOrderedBy();
			String ord_id = "";
			if (post_entry)
			{
				ord_id = init_order_dialog.getOID();
			}
			// The price branch is passed as both price and receive branch; the eleven-argument
			// overload supplies an empty ship branch.
			doLoadNewOrder(init_mode, prc_br, prc_br, bt_cn, st_cn, gl_src, req_dt, ship_dt, ord_id, orderedBy, post_entry);
		}
		else
		{
			String oid = init_order_dialog.getOID();
			int gen = init_order_dialog.getGen();
			doLoadExistingOrder(oid, gen);
		}
	}

	/**
	 * Moves the summary pane to the east or west side of the border layout; saveMinimizeSettings
	 * later stores the side it ended on.
	 */
	public void stateChanged(EclipseMinimizeEvent evt)
	{
		if (evt.getAction() == EclipseMinimizeListener.Actions.MOVE_RIGHT)
		{
			remove(order_summary_panel);
			add(order_summary_panel, BorderLayout.EAST);
		}
		else if (evt.getAction() == EclipseMinimizeListener.Actions.MOVE_LEFT)
		{
			remove(order_summary_panel);
			add(order_summary_panel, BorderLayout.WEST);
		}
	}

	/**
	 * super.actionPerformed runs first so base pane commands are handled; the rest is dispatched
	 * on the exact command text, which must match the labels (or the "COE" command) given to the
	 * items in getExternalMenus.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("actionPerformed(): event: " + e + ", " + this);
		}

		super.actionPerformed(e);
		String cmd = e.getActionCommand();
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("actionPerformed(): cmd: " + cmd);
		}

		if (cmd.equals("Change Ship-To"))
		{
			doSTPanelTask();
		}
		else if (cmd.equals("Change Log"))
		{
			doChangeLog();
		}
		else if (cmd.equals("Order Summary Snapshot"))
		{
			doOrderSnapshot();
		}
		else if (cmd.equals("Delete"))
		{
			doDelete();
		}
		else if (cmd.equals("Open Browser for Collaborative Order Entry"))
		{
			COEManager.openBrowserForCOE(this, coe_remote_session_id, true);
		}
		else if (cmd.equals("COE"))
		{
			// Toggling the remote checkbox always enables the open-browser item, enables the
			// share-link item only while checked, and starts or ends the remote session.
			boolean enabled = coeRemoteMenu.isSelected();
			coeOpenBrowser.setEnabled(true);
			coeLinkMenu.setEnabled(enabled);
			setRemoteCOESession(enabled);
		}
		else if (cmd.equals("Share Remote Customer Order Entry Session"))
		{
			shareCOERemoteSession();
		}
		else if (cmd.equals("Switch To Edit Mode"))
		{
			doSwitchEditMode();
		}
		else if (cmd.equals("Johnstone PO/Direct Transmit"))
		{
			doJohnstonePODirectTrans();
		}
		else if (cmd.equals("Johnstone Submit Warranty Form"))
		{
			doJohnstoneSetWarranty();
		}
		else if (cmd.equals("Exit"))
		{
			closeWindow();
		}
		else if (cmd.equals("Next Item"))
		{
			doNextOrder(false);
		}
		else if (cmd.equals("Order Shipment Details"))
		{
			doOrderShipDetails();
		}
		else if (cmd.equals("Direct Through Stock"))
		{
			doDirectThroughStock();
		}
	}

	/**
	 * Scans every open frame and returns the first order entry frame whose loaded, non-defunct
	 * ledger has this ID; it can return this screen's own frame, which doLoadExistingOrder allows
	 * for.
	 */
	private EclipseFrame findExistingOrderEntryWindow(String oid)
	{
		EclipseFrame[] fs = EclipseWindowController.getInstance().getOpenWindows();

		for (int i = 0; i < fs.length; i++)
		{
			if ((fs[i].getContentPane()) instanceof OrderEntry)
			{
				OrderEntry oe = (OrderEntry) fs[i].getContentPane();
				if (oe.getLedgerGen() != null)
				{
					Ledger ledger = oe.getLedgerGen().getLedger();
					if (ledger != null && ledger.getID().equals(oid) && !ledger.isDefunct())
						return fs[i];
				}
			}
		}

		return null;
	}

	public String getTelemetryName()
	{
		return super.getTelemetryName() + " [Mode:" + init_mode + "]";
	}

	/**
	 * Example: a sales screen on the Body tab gives the screen setting ID followed by ".SOEBody".
	 */
	public String getHelpID()
	{
		String tab_name = tab_panel.getTitleAt(tab_panel.getSelectedIndex());
		return getScreenSettingID() + "." + init_mode.toUpperCase() + "OE" + tab_name;
	}

	/**
	 * This overload never forces a reload of the current gen.
	 */
	public void setGen(int gen, boolean redisplay_tabs, boolean ignore_ap_messages)
	{
		setGen(gen, redisplay_tabs, ignore_ap_messages, false);
	}

	/**
	 * Switches the order to the given generation. If gen matches the current generation, nothing is done unless force_gen_set is true.
	 * 
	 * @param gen
	 * @param redisplay_tabs
	 * @param ignore_ap_messages
	 * @param force_gen_set
	 */
	public void setGen(int gen, boolean redisplay_tabs, boolean ignore_ap_messages, boolean force_gen_set)
	{
		// Requires a loaded order. Asking for the current gen does nothing unless force_gen_set is
		// true.
		if (gen == ledger.getGen() && !force_gen_set)
		{
			return;
		}

		// On an editable purchase order, payables are released for the target gen before
		// switching.
		if (ledger.getMode().equals("P") && !view_only)
		{
			ledger_gen.releasePayables(this, gen);
		}

		// order_entry is this screen, so the gen is view-only only when the screen was opened
		// view-only and the ledger gen has no override.
		boolean gen_view_only = order_entry.getInitViewOnly()
				&& !ledger_gen.getNoOEOverride();

		ledger_gen.getLedger().setViewOnly(gen_view_only);

		// With ignore_ap_messages the four-argument setGen is used, passing false for its third
		// argument.
		if (ignore_ap_messages)
		{
			ledger_gen.setGen(this, gen, false, ignore_ap_messages);
		}
		else
		{
			ledger_gen.setGen(this, gen);
		}

		// Panels are told about the change before the display is rebuilt for the new gen.
		orderUpdated();
		displayLedger(redisplay_tabs);
	}

	public void setGen(int gen, boolean redisplay_tabs)
	{
		setGen(gen, redisplay_tabs, false);
	}

	/**
	 * Calls made before the tab panels exist are ignored.
	 */
	public void addRemoteLineItem(final String pn, final int qty, final String um, final String source)
	{
		if (body_panel == null)
		{
			return;
		}
		body_panel.addRemoteLineItem(pn, qty, um, source);
	}

	/**
	 * These flags use this object's monitor, separate from GENERAL_LOCK_OBJECT.
	 */
	public synchronized void setRedisplayAllLineItemFlag(boolean value)
	{
		redisplayAllLineItemNeeded = value;
	}

	public synchronized boolean getRedisplayAllLineItemFlag()
	{
		return redisplayAllLineItemNeeded;
	}

	public synchronized void setOEScheduleUpdatedFlag(boolean value)
	{
		oeScheduleUpdated = value;
	}

	public synchronized boolean getOEScheduleUpdateFlag()
	{
		return oeScheduleUpdated;
	}

	/**
	 * Called once per load, after ledger and ledger_gen are set: hands ledger_gen to each panel,
	 * applies activate_triggers to the ledger and records the order ID under a per-mode last-ID
	 * key.
	 */
	private void orderLoaded()
	{
		displayStatusBar();
		body_panel.orderLoaded(ledger_gen);
		status_panel.orderLoaded(ledger_gen);
		header_panel.orderLoaded(ledger_gen);
		totals_panel.orderLoaded(ledger_gen);
		ledger.setActivateTriggers(activate_triggers);
		if (schedule_panel != null)
		{
			schedule_panel.orderLoaded(ledger_gen);
		}

		String last_identifier = "";
		String mode = ledger.getMode();

		if (mode.equals("S"))
		{
			last_identifier = "SALES.LAST.ID";
			// For sales and purchase orders this stores the baseline cost totals that
			// checkTotalAmount later compares against.
			old_total_gid_po_costs = getCostTotalForAll();
		}
		else if (mode.equals("P"))
		{
			last_identifier = "PURCH.LAST.ID";
			old_total_gid_po_costs = getCostTotalForAll();
		}
		else if (mode.equals("T"))
		{
			last_identifier = "TRANS.LAST.ID";
		}

		// Transfer orders set a key too; an unknown mode leaves it empty and nothing is stored.
		if (!last_identifier.equals(""))
		{
			StaticDataManager.setData(last_identifier, ledger.getID(), true, false);
		}

		// Reset the closing flag on the order totals panel.
		((OETabPanel) totals_panel.getPanel()).setClosing(false);
	}

	/**
	 * Shows the vendor prepaid freight amount of the ship-from vendor, or of the pay-to vendor when the ship-from vendor has none.
	 * 
	 * @param payToId
	 * @param shipFromId
	 */
	private void loadPreFrieghtAmt(String payToId, String shipFromId)
	{
		// The label is cleared first. Attribute 165 of the ship-from vendor gives a type (value 3)
		// and an amount (value 4); if the type is empty or the amount is zero the pay-to vendor is
		// read instead, and if that also fails the label stays empty.
		if (payToId != null && shipFromId != null)
		{
			oe_status_bar.setVenPreFreightAmt("");
			EDynArray vendorObj = Tools.readRecord("VENDOR", shipFromId);
			String freightType = vendorObj.get(165, 3).toString();
			Double freightAmount = vendorObj.get(165, 4).toDouble();
			if (freightType.isEmpty() || freightAmount.doubleValue() == 0)
			{
				vendorObj = Tools.readRecord("VENDOR", payToId);
				freightType = vendorObj.get(165, 3).toString();
				freightAmount = vendorObj.get(165, 4).toDouble();
				if (freightType.isEmpty() || freightAmount.doubleValue() == 0)
				{
					return;
				}
			}
			String decimalPlaces = "0";
			// The type decides the decimals of the MR conversion: "$" uses 2, "#" uses field 51 of
			// Common, "L" uses 4, and "P" or any other type uses 0. The label then shows the type
			// code followed by the converted amount.
			switch (freightType)
			{
				case "$":
					decimalPlaces = "2";
					break;
				case "#":
					int prd_weight = Tools.uniInt(Common.getField(51));
					decimalPlaces = String.valueOf(prd_weight);
					break;
				case "L":
					decimalPlaces = "4";
					break;
				case "P":
					decimalPlaces = "0";
					break;
				default:
					decimalPlaces = "0";
			}
			try
			{
				String formattedFreightAmount = Tools.oconv(freightAmount, "MR" + decimalPlaces);
				oe_status_bar.setVenPreFreightAmt("Vendor Prepaid Frieght Amount: " + freightType + formattedFreightAmount);
			}
			catch (Exception ex)
			{
				LOGGER.error("Exception encountered in setVenPreFreightAmt:", ex);
			}
		}
	}

	/**
	 * Returns the totals from argument 2 of the subroutine, or an empty EDynArray when the call
	 * fails.
	 */
	private EDynArray getCostTotalForAll()
	{
		EDynArray gidTotals = new EDynArray();
		OESubroutine subr = new OESubroutine(ledger, "OE.GET.COST.TOTAL.ALL", 3);
		subr.setArg(0, ledger.getID());
		subr.setArg(1, ledger.getGen());
		try
		{
			subr.call();
			gidTotals = new EDynArray(subr.getArg(2));
		}
		catch (SessionException e)
		{
			LOGGER.error("Error encountered during call to OE.GET.COST.TOTAL.ALL");
		}
		return gidTotals;
	}

	public void resetExchangeInfo()
	{
		// Reset the exchange rate label.

		double exchange_rate = Tools.uniDouble(Tools.oconvMR(ledger.getField(Ledger.EXCHANGE_RATE), 4));
		String display_text;
		// With no currency ID the label is cleared; otherwise it shows the currency and the rate
		// converted with four decimals, for example "CAD - 1.35".
		if (!ledger.getField(Ledger.CURRENCY_ID).equals(""))
		{
			display_text = ledger.getField(Ledger.CURRENCY_ID) + " - " + exchange_rate;
		}
		else
		{
			display_text = "";
		}

		oe_status_bar.setCurrencyText(display_text);
	}

	/**
	 * Same panels as orderLoaded, told that the loaded order changed rather than replaced.
	 */
	private void orderUpdated()
	{
		displayStatusBar();
		body_panel.orderUpdated();
		header_panel.orderUpdated();
		totals_panel.orderUpdated();
		status_panel.orderUpdated();
		if (schedule_panel != null)
		{
			schedule_panel.orderUpdated();
		}
	}

	public void displayStatusBar()
	{
		if (ledger != null)
		{
			displayStatusBar(ledger.getGen());
		}
	}

	/**
	 * Does nothing while no order is loaded.
	 */
	public void displayStatusBar(int gen)
	{
		if (ledger != null)
		{
			oe_status_bar.display(ledger, gen);
		}
	}

	public void displayLedger()
	{
		displayLedger(true);
	}

	public void displayLedger(boolean redisplayTabs)

	{
		displayLedger(redisplayTabs, true, true);
	}

	/**
	 * Does nothing without a ledger. Rebuilds addresses, active IDs, title and status bar, then
	 * the tabs if asked, and finally view-only state, header field rules and the optional initial
	 * tab. bodyReload false avoids reloading the body when it is the shown tab; reloadShipmentPane
	 * controls the shipment reload for new orders.
	 */
	public void displayLedger(boolean redisplay_tabs, boolean bodyReload, boolean reloadShipmentPane)

	{
		if (ledger == null)
		{
			return;
		}

		setActiveID("ORDER_ID", ledger.getID());
		setActiveID("ORDER_GEN", ledger.getGen() + "");

		// Addresses and entity IDs are refreshed only when the bill-to entity has an ID.
		if (!ledger_gen.getBTEntity().toString().equals(""))
		{
			Entity bt = null;
			Entity st = null;
			if (ledger.getMode().equals("T") && ledger_gen.getGen() == 2)
			{ // on the receiving gen of a transfer, ship-to and bill-to are swapped
				st = ledger_gen.getBTEntity();
				bt = ledger_gen.getSTEntity();
			}
			else
			{
				bt = ledger_gen.getBTEntity();
				st = ledger_gen.getSTEntity();
			}
			orderEntities.setSTAddress(st, ledger);
			orderEntities.setBTAddress(bt, st, ledger);

			setActiveID("ENTITY_ID", bt.getID());
			setActiveID("ENTITY_ID", st.getID());
			setActiveID("BRANCH_ID", ledger.getField(Ledger.PRICE_BRANCH));
			setActiveID("STOCK_BR_ID", ledger.getField(Ledger.STOCK_BRANCH));
		}
		// Example title: "Sales Order Entry - S100 for " followed by the ship-to entity name.
		setTitle(getModeTitle(ledger.getMode()) + " - " + ledger.getID() + " for " + ledger_gen.getSTEntity().getField(Entity.NAME).toString());
		setEntityPanelTitles();
		displayStatusBar();
		if (redisplay_tabs)
		{
			// View-only orders and DTS sales orders lose the Detail Scheduling tab; editable
			// orders get it back at the end of the tab row when it is not already last.
			if (ledger_gen.isViewOnly() || ledger.isDTSSalesOrder())
			{
				if (schedule_panel != null)
				{
					tab_panel.remove(schedule_panel);
				}
			}
			else
			{
				// add the detail scheduling tab for editable orders
				if (!(tab_panel.getTitleAt(tab_panel.getTabCount() - 1).equals("Detail Scheduling")) && schedule_panel != null)
				{
					tab_panel.addTab("Detail Scheduling", schedule_panel, KeyEvent.VK_D);
				}
			}

			if (!bodyReload && tab_panel.getSelectedIndex() == 0)
			{
				// when the body panel is the active tab, do not reload the body panel,
				// but still reload the various panels in the body info pane
				body_panel.doDisplayInformationNoReload();
				updateShipmentPane();

			}
			else
			{
				tab_panel.displayInformation();
				// On a new order the shipment pane reloads only when reloadShipmentPane is true.
				if (ledger.isNewItem() && reloadShipmentPane)
				{
					updateShipmentPane();
				}
			}
		}
		if (ledger != null)
		{
			// Loading the info panel content is handed to EclipseThreadHelper.executeSwingUI
			// instead of running inline.
			EclipseThreadHelper.executeSwingUI(new EclipseThreadWorker()
			{
				@Override
				protected Void run()
				{
					((OEInfoBodyPanel) body_panel.getInfoPanel()).loadAllPanelsContent(false, true);
					return null;
				}
			});
			setHasImages(ledger.hasImages());
		}

		if (ledger_gen != null)
		{
			// Goes through the setViewOnly override, which also updates the menus and child
			// panels.
			setViewOnly(ledger_gen.isViewOnly());

			// make sure the ST and BT fields are properly editable
			if (header_panel.getPanel() != null && header_panel.getPanel() instanceof SOEHeader)
			{
				SOEHeader header = (SOEHeader) header_panel.getPanel();
				// to properly disable customer id field, this must happen before verifyEditableFieldsInViewOnly() below.
				header.disableUnauthorizedFields();

				// in view mode also disable entity fields
				if (ledger_gen.isViewOnly())
				{
					header.verifyEditableFieldsInViewOnly();
				}
			}
			if (header_panel.getPanel() != null && header_panel.getPanel() instanceof POEHeader)
			{
				POEHeader header = (POEHeader) header_panel.getPanel();
				header.disableUnauthorizedFields();
			}

		}
		if (!init_tab.equals(""))
		{
			int init_tab_id = tab_panel.indexOfTab(init_tab);
			tab_panel.setSelectedIndex(init_tab_id);
			init_tab = "";
		}

		if (ledger.isJobMgmt())
		{
			body_panel.disableJMMenus();
		}
		// DTS purchase orders, shipments and credits never ask before a quantity change;
		// doLoadExistingOrder and nextOrderImpl set the flag back to true for the next order.
		if (ledger.isDTSPurchaseOrder() || ledger.isDTSShipment() || ledger.isDTSCredit())
			setQOWarningRequired(false);

		// shipments of a Direct Through Stock sales order cannot be managed from the Order Summary Pane
		if (ledger.isDTSSalesOrder() && order_summary_panel != null)
			order_summary_panel.enableManageShipments(false);
	}

	private void setEntityPanelTitles()
	{
		String order_mode = ledger.getMode();
		if (order_mode.equals("S"))
		{
			// A sales order with status "Y" uses the same titles as a purchase order, matching
			// HeaderTotalsContainer, which shows purchase panels for that status.
			if (ledger.getField(Ledger.ORDER_STATUS).equals("Y"))
			{
				orderEntities.setBTBorderTitle("Remit To");
				orderEntities.setSTBorderTitle("Ship From");
			}
			else
			{
				orderEntities.setBTBorderTitle("Bill To");
				orderEntities.setSTBorderTitle("Ship To");
			}
		}
		else if (order_mode.equals("P"))
		{
			orderEntities.setBTBorderTitle("Remit To");
			orderEntities.setSTBorderTitle("Ship From");
		}
		else if (order_mode.equals("T"))
		{
			orderEntities.setBTBorderTitle("Ship From Branch");
			orderEntities.setSTBorderTitle("Ship To Branch");
		}
	}

	/**
	 * Example: "S" gives "Sales Order Entry"; an unknown mode gives just "Order Entry".
	 */
	private String getModeTitle(String mode)
	{
		String prefix;
		if (mode.equals("S"))
			prefix = "Sales ";
		else if (mode.equals("P"))
			prefix = "Purchase ";
		else if (mode.equals("T"))
			prefix = "Transfer ";
		else
			prefix = "";

		return prefix + "Order Entry";
	}

	public String getInitialMode()
	{
		return init_mode;
	}

	/**
	 * Tab changes update menus, the summary pane and warehouse limits at once; then
	 * stateChanged_STQ runs through a worker bound to this pane for both tab and ledger events.
	 */
	public void stateChanged(ChangeEvent e)
	{
		Object source = e.getSource();
		if (source.equals(tab_panel))
		{
			fireMenuChangeEvent();

			int index = tab_panel.getSelectedIndex();
			int det_sched = tab_panel.indexOfTab("Detail Scheduling");

			// the order summary pane is disabled while the Detail Scheduling tab is shown
			if (index == det_sched)
			{
				order_summary_panel.setEnabled(false);
			}
			else
			{
				order_summary_panel.setEnabled(true);
			}

			// While warehouse processing is flagged, both the ledger and the screen change
			// view-only state on every tab switch, so a ledger must be loaded whenever the flag is
			// set.
			if (isWarehouseInProcess())
			{
				// while warehouse processing is in progress, only the Header tab can be edited
				body_panel.setEnabled(false);
				order_summary_panel.setEnabled(false);
				if (index == tab_panel.indexOfTab("Header"))
				{
					ledger.setViewOnly(false);
					setViewOnly(false);
				}
				else
				{
					ledger.setViewOnly(true);
					setViewOnly(true);
				}
			}
		}
		final ChangeEvent e1 = e;
		// The event is copied to a final local so the anonymous worker can use it.
		new EclipseThreadWorker()
		{
			@Override
			protected Void run()
			{
				stateChanged_STQ(e1);
				return null;
			}
		}.runWithContentPane(this);
	}

	/**
	 * Tab events switch the COE session to live mode on the Body tab and to summary mode on any
	 * other tab; ledger events mark the order as changed.
	 */
	private void stateChanged_STQ(ChangeEvent e)
	{
		Object source = e.getSource();
		if (source.equals(tab_panel))
		{
			int index = tab_panel.getSelectedIndex();
			int body = tab_panel.indexOfTab("Body");
			if (index == body)
			{
				setCOEOrderModeLive();
			}
			else
			{
				setCOEOrderModeSummary();
			}
		}
		else if (source.equals(ledger))
		{
			any_change = true;
			// clear the export ship field on editable export-only orders
			if ((ledger.getField(Ledger.EXPORT_ONLY)).equals("1") && !ledger.isViewOnly())
			{
				ledger.setField(Ledger.EXPORT_SHIP, "");
			}

			// Entity data is refreshed and the display rebuilt without tab reloading only when the
			// ledger's getSvGen() returns 0.
			if (ledger.getSvGen() == 0)
			{
				ledger_gen.updateEntityData(this);
				displayLedger(false);
			}
		}
	}

	public void nextOrder()
	{
		nextOrder(false);
	}

	/**
	 * Returns at once while nextOrderImpl runs. auto_close is cleared so a later failed recall
	 * reopens the initial dialog instead of closing the window.
	 */
	public void nextOrder(boolean ignoreCheck)
	{
		if (insideNextOrderImpl)
		{
			return;
		}

		auto_close = false;
		doNextOrder(ignoreCheck);
	}

	/**
	 * Validates input, runs the full close checks unless ignoreCheck is set, then clears every
	 * panel and the current order and reopens the initial dialog for another order.
	 */
	private void nextOrderImpl(boolean ignoreCheck)
	{
		// A non-zero result from input validation stops the switch and keeps the current order.
		if (InputValidationTools.findAndDoInputValidation(this) != 0)
		{
			return;
		}

		// Guard against running this twice at the same time from different threads.
		synchronized (GENERAL_LOCK_OBJECT)
		{
			// The flag is tested and set under GENERAL_LOCK_OBJECT so two threads cannot both
			// pass; the finally block always clears it again.
			if (insideNextOrderImpl)
			{
				return;
			}
			insideNextOrderImpl = true;
		}

		try
		{
			boolean close_ok = true;
			// windowCloseAllowed runs the same checks as closing the window, including unlocking
			// the ledger on success.
			if (!ignoreCheck)
			{
				close_ok = windowCloseAllowed();
			}

			if (close_ok)
			{
				// Body data is cleared only after the close checks; the ignoreCheck path is used
				// by doLoadExistingOrder after a cancelled deposit dialog.
				if (!ignoreCheck)
				{
					body_panel.clearAllData();
				}
				if (ledger != null)
				{
					ledger.removeGenerationListener(order_summary_panel);
				}

				order_summary_panel.clear();

				qo_warning_required = true;
				oe_status_bar.clearAllData();
				orderEntities.clearBT();
				orderEntities.clearST();
				body_panel.resetLastViewID();
				body_panel.resetLastViewGen();
				oe_status_bar.setProgressBillingMessageText("");

				// From here until the initial dialog loads an order, ledger and ledger_gen are
				// null.
				ledger = null;
				ledger_gen = null;
				setViewOnly(false);
				order_summary_panel.setViewOnly(true);
				tab_panel.setSelectedHeading("Body", false, false);

				if (header_panel != null && header_panel.getPanel() != null && header_panel.getPanel() instanceof OETabPanel)
				{
					((OETabPanel) header_panel.getPanel()).clearAllData();
				}
				if (totals_panel != null && totals_panel.getPanel() != null && totals_panel.getPanel() instanceof OETabPanel)
				{
					((OETabPanel) totals_panel.getPanel()).clearAllData();
				}
				if (status_panel != null)
				{
					status_panel.clearAllData();
				}
				if (schedule_panel != null)
				{
					schedule_panel.clearAllData();
				}
				// The flag is cleared before the dialog so a nested nextOrder call made while
				// loading the next order, as doLoadExistingOrder makes when a deposit dialog is
				// cancelled, is not ignored.
				synchronized (GENERAL_LOCK_OBJECT)
				{
					insideNextOrderImpl = false;
				}

				// invalidate and repaint are handed to EventThreadRunner.runMethod instead of
				// being called directly.
				EventThreadRunner.runMethod(new AbstractThreadSafeRunner()
				{
					public void run()
					{
						invalidate();
						repaint();
					}
				});

				// close any messages in the current session
				closeAllMessages();

				// The reopened dialog may fire a relog event when the control record
				// TERMINAL.RELOG.ANY.STATUS is true or the closed order had a pick-up-now gen.
				boolean ignoreOrderStatus = Tools.uniBoolean(Tools.readControlRecord("TERMINAL.RELOG.ANY.STATUS"));
				doInitialDialog(ignoreOrderStatus || isPickUpNow);
			}
		}
		finally
		{
			synchronized (GENERAL_LOCK_OBJECT)
			{
				insideNextOrderImpl = false;
			}
		}
	}

	public void fireMenuChangeEvent()
	{
		super.fireMenuChangeEvent(); // ContentPane Level
	}

	public void setStatusUpdateRequired(boolean req)
	{
		status_panel.setUpdateRequired(req);
	}

	/**
	 * An editable order refuses auto close. Otherwise the order is printed in view mode, unlocked
	 * and dropped, and a pending initial dialog is told to return "Cancel".
	 */
	public boolean isAutoCloseAllowed()
	{
		if (ledger != null && !ledger.isViewOnly())
		{
			return false;
		}
		printOrder(true);

		if (ledger != null)
		{
			ledger.unlock();
		}

		ledger = null;
		if (init_order_dialog != null)
		{
			init_order_dialog.setReturnValue("Cancel");
		}

		return true;
	}

	/**
	 * Reattaches the summary pane as a generation listener; windowCloseAllowed detaches it during
	 * its checks and calls this afterwards.
	 */
	protected void enableShipmentTreeListeners()
	{
		if (ledger != null)
		{
			ledger.addGenerationListener(order_summary_panel);
		}
	}

	protected void disableShipmentTreeListeners()
	{
		if (ledger != null)
		{
			ledger.removeGenerationListener(order_summary_panel);
		}
	}

	/**
	 * Refuses while a line item is updating or while another call is already running. Otherwise a
	 * new order first gets its printed state checked, then closeOK runs; on success a notification
	 * is sent, payables are released for editable purchase orders, and the ledger is unregistered
	 * and unlocked.
	 */
	public boolean windowCloseAllowed()
	{
		disableShipmentTreeListeners();
		setIsPickUpNow();

		// This early return and the one for a call already in progress skip the illegal-update
		// check and saveMinimizeSettings.
		if (body_panel.isUpdatingLineItem())
		{
			Toolkit.getDefaultToolkit().beep();
			EclipseOptionPane.showMessageDialog("Update Line Item", this, "<html><font color = blue>Line item is being updated. Press OK to continue</font>");
			enableShipmentTreeListeners();
			return false;
		}

		boolean canCloseWindow = false;

		try
		{
			synchronized (GENERAL_LOCK_OBJECT)
			{
				if (insideWindowCloseAllowed)
				{
					return false;
				}
				insideWindowCloseAllowed = true;
			}

			// doCheckNewOrder sets hasPrinted, which closeOK uses to decide whether an untouched
			// new order is offered for deletion.
			if (ledger != null && ledger.isNewItem())
			{
				doCheckNewOrder();
			}

			canCloseWindow = closeOK();
			if (canCloseWindow)
			{
				// The notification is sent before unlocking while the ledger is still available.
				doSendMessage();
				if (ledger != null && ledger.getMode().equals("P") && !ledger.isViewOnly())
				{
					doReleasePayables();
				}

				if (ledger != null)
				{
					OrderEntryMonitor.getInstance().unregister(ledger);
					ledger.unlock();
				}
			}
			else
			{
				((OETabPanel) totals_panel.getPanel()).setClosing(false);

			}
		}
		finally
		{
			synchronized (GENERAL_LOCK_OBJECT)
			{
				insideWindowCloseAllowed = false;
			}
		}

		enableShipmentTreeListeners();

		if (canCloseWindow)
		{
			EDynArray crashData = null;

			if (ledger != null && ledger.getID() != null)
			{

				// After a successful close the session hands back any illegal-update data recorded
				// for this order. A feedback dialog follows unless attribute 8 holds "ILU:4" and
				// the control record PROMPT.USER.EVERY.ILU is false; for example "ILU:4" with the
				// record false shows nothing.
				crashData = EclipseSession.getInstance().clearIllegalUpdateOrder(ledger.getID());

			}

			if (crashData != null)
			{
				String errorCode = crashData.toString(8);

				EDynArray forcePrompt = Tools.readControlRecord("PROMPT.USER.EVERY.ILU");

				boolean isForcePrompt = Tools.uniBoolean(forcePrompt);

				if (isForcePrompt || !errorCode.equals("ILU:4"))
				{

					SolarCrashFeedback feedback = new SolarCrashFeedback(crashData, SolarCrashFeedback.FeedbackType.IllegalUpdate, false);

					EclipseWindowController.showDialog(null, feedback, true);
				}
			}
		}
		// Reached on success and on refusal alike, so pane layout is saved whenever closeOK ran.
		saveMinimizeSettings();
		return canCloseWindow;
	}

	/**
	 * Only editable orders send ORDER_VIEWED, addressed to the current user with the order ID.
	 */
	private void closingNotification()
	{
		if (ledger != null && !ledger.isViewOnly())
		{
			if (LOGGER.isDebugEnabled())
			{
				LOGGER.debug("Sending ORDER_VIEWED notification for order " + ledger.getID());
			}
			MessageDispatcher.sendClientNotification(EclipseSession.getUserID(), "ORDER_VIEWED", ledger.getID());
		}
	}

	private void printOrder(boolean view_only)
	{
		OrderTools.printOrder(this, ledger, view_only);
	}

	/**
	 * Returns true when the order may close. For editable orders it runs, in order: deletion of an
	 * untouched new order, header checks, rule checks, Status and Totals checks, a forced Status
	 * visit, COE sharing, dollar authority, bid follow-up and finally closeBody. View-only orders
	 * only ask for a status change reason and the COE confirmation. A check that fails selects the
	 * tab to fix and returns false.
	 */
	private boolean closeOK()
	{
		boolean is_canceled = true;
		boolean one_open_gen = false;
		boolean one_bid_gen = false;
		boolean one_payment_gen = false;
		int pick_up_gen = 0;
		String open_items = "";
		String invoice_id = "";

		EDynArray statuses = new EDynArray();
		if (ledger != null)
		{
			open_items = ledger.getAllGensField(Ledger.OPEN_ITEMS);
			invoice_id = ledger.getAllGensField(Ledger.INVOICE_ID);
			statuses = ledger.getAllGensEField(Ledger.ORDER_STATUS);

			int ct = statuses.dcount(1);

			String current_status = "";

			// Walks the status of every gen. is_canceled stays true only if every gen is "X"
			// without an invoice ID; one_open_gen is set by any gen not "X", "$" or "B";
			// pick_up_gen keeps the last gen with status "P". Example: statuses I, X, P give
			// is_canceled false, one_open_gen true and pick_up_gen 3.
			for (int i = 0; i < ct; i++)
			{
				current_status = statuses.toString(1, i + 1);
				if (!current_status.equals("X") || ledger.getEField(Ledger.INVOICE_ID, i + 1).toBoolean())
				{
					is_canceled = false;
				}

				if (!current_status.equals("X") && !current_status.equals("$") && !current_status.equals("B"))
				{
					one_open_gen = true;
				}

				if (current_status.equals("$"))
				{
					one_payment_gen = true;
				}
				if (current_status.equals("B"))
				{
					one_bid_gen = true;
				}
				if (current_status.equals("P"))
				{
					pick_up_gen = i + 1;
				}
			}

			// Line data checks apply only to editable orders that are neither bids nor canceled.
			if (!ledger.getOrderStatus().equals("Bid") && !ledger.getOrderStatus().equals("Canceled") && !ledger.isViewOnly())
			{
				// check if customer line pn is required to be filled
				boolean skip_all = false;

				String oid = ledger.getID();
				// When field 78 of Common equals this order's ID the PO line check is skipped;
				// checkCustomerPOLineNumber and deleteOrder set that field back to "".
				String skip_id = Common.getField(78);
				skip_all = skip_id.equals(oid);
				if (!skip_all)
				{
					boolean result = checkCustomerPOLineNumber();

					if (!result)
					{
						return result;
					}
				}
				// get customer part numbers
				try
				{
					// A second check with "CUS.PN.LINES"; when required, a dialog of line type 2
					// opens and the close is refused unless every line gets filled. A failed
					// subroutine call is only logged and the close continues.
					OESubroutine subr = new OESubroutine(ledger, "OE.CHECK.LINES.REQD.DATA", 4);
					subr.setArg(0, ledger.getID());
					subr.setArg(1, ""); // gen
					subr.setArg(2, "CUS.PN.LINES");
					subr.call();

					EDynArray showLines = new EDynArray(subr.getArg(3));
					boolean shouldShowCusPartNums = showLines.toBoolean(1);
					if (shouldShowCusPartNums)
					{
						EclipseOptionPane.showErrorMessage("cus_part_num_reqd", this, "You must enter a Customer Part Number for every item on the order.");
						CustomerLineItemNumbers cusPartNums = new CustomerLineItemNumbers(2, order_entry.getLedger(), true, false);
						EclipseWindowController.showDialog(order_entry, cusPartNums, true);

						if (tab_panel.getSelectedIndex() == 0)
						{
							body_panel.redisplayAllLineItems();
						}

						if (!cusPartNums.getLinesFilled())
						{
							return false;
						}
					}
				}
				catch (SessionException e1)
				{
					LOGGER.error("Error encountered during call to OE.CHECK.LINES.REQD.DATA");
				}
			}
			// A sales order whose current gen has status "P" must also pass the return checks.
			if (ledger.getMode().equals("S") && ledger.getField(Ledger.ORDER_STATUS).equals("P"))
			{
				if (!isReturnProcessAllowed())
				{
					return false;
				}
			}
		}

		// An order opened editable but now view-only, with a pick-up-now gen, becomes editable on
		// that gen when its LEDGER record is not locked, so the editable branch below runs.
		if (pick_up_gen > 0 && ledger != null && ledger.isViewOnly() && !getInitViewOnly())
		{
			boolean locked = RecordLock.isRecordLocked("LEDGER", ledger.getID(), true);
			if (!locked)
			{
				ledger.setViewOnly(false);
				ledger.setGen(pick_up_gen);
			}
		}

		// Editable orders take the full check chain; view-only orders go to the else branch.
		if (ledger != null && ledger.isViewOnly() == false)
		{
			// && binds tighter than ||: a new, unprinted order with no open items and no invoice
			// ID, or one whose every gen is canceled, is offered for deletion, and the answer ends
			// the close. Example: answering No in deleteOrder returns false and keeps the window
			// open.
			if (ledger != null && ledger.isNewItem() && !(hasPrinted()) && (open_items.equals("") && invoice_id.equals("") || is_canceled))
			{
				return deleteOrder();
			}
			// Purchase orders closed from the Body tab go to Header when a required header field
			// is missing, or whenever the control record REQ.PO.HDR is "1"; from any other tab
			// they go to the header panel's windowCloseAllowed below.
			if (header_panel.getPanel() instanceof POEHeader && tab_panel.getSelectedIndex() == 0)
			{
				if (!((POEHeader) header_panel.getPanel()).checkRequiredField() || (Tools.readControlRecord("REQ.PO.HDR").equals("1")))
				{
					tab_panel.setSelectedHeading("Header");
					return false;
				}
			}
			else
			{
				if (header_panel.getPanel() instanceof SOEHeader)
				{
					// need this before the checkRequiredFields
					int directGen = this.ledger.switchToDirect();
					// Tab indexes follow createTabbedPanel: 0 Body, 1 Header, 2 Totals, 3 Status,
					// 4 Detail Scheduling. When Status is shown, its row for the direct gen is
					// selected.
					if (tab_panel.getSelectedIndex() == 3)
					{
						int directRow = status_panel.getRowForGen(directGen);
						status_panel.setSelectedTableRow(directRow);
					}

					// check for Leaving Header allowed before autofilling
					if (!header_panel.isLeavingTabAllowed())
					{
						tab_panel.setSelectedHeading("Header");
						return false;
					}

					// A failed required-field check always refuses the close. The Status tab keeps
					// focus if it may not be left; otherwise Header is shown, and an order with
					// payment and bid gens but no open gen first asks whether to continue, going
					// to Status on a No.
					if (!((SOEHeader) header_panel.getPanel()).checkRequiredField(false, true))
					{
						if (tab_panel.getSelectedIndex() == 3 && !status_panel.isLeavingTabAllowed())
						{
							return false;
						}
						tab_panel.setSelectedHeading("Header");

						if (!one_open_gen && one_payment_gen && one_bid_gen)
						{

							EDynArray message = new EDynArray("%791");
							message.append(2, "");
							int answer = EclipseOptionPane.showConfirmDialog("no_payments_on_bids", this, message, "", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.WARNING_MESSAGE);

							if (answer != EclipseOptionPane.YES_OPTION)
							{
								tab_panel.setSelectedIndex(3);
								return false;
							}
						}

						((SOEHeader) header_panel.getPanel()).checkRequiredField(true, true);

						return false;
					}
				}

				// The container forwards this to the header panel it wraps; a refusal shows
				// Header.
				boolean tst = header_panel.windowCloseAllowed();
				if (!tst)
				{
					tab_panel.setSelectedIndex(1);
					return false;
				}
			}

			// Each panel is redisplayed before its rule check so the check sees current data; the
			// first failing panel's tab is selected.
			if (hasRequiedFieldsByRule())
			{
				header_panel.displayInformation();
				if (!header_panel.checkRequiredFieldsByRule())
				{
					tab_panel.setSelectedIndex(1);
					return false;
				}

				totals_panel.displayInformation();
				if (!totals_panel.checkRequiredFieldsByRule())
				{
					tab_panel.setSelectedIndex(2);
					return false;
				}

				status_panel.displayInformation(false);
				if (!status_panel.checkRequiredFieldsByRule())
				{
					tab_panel.setSelectedIndex(3);
					return false;
				}
			}

			// Status is checked before Totals, so a Status problem is shown first.
			if (!status_panel.windowCloseAllowed())
			{
				tab_panel.setSelectedIndex(3);
				return false;
			}

			// Sales totals are told that the order is being exited and that credit authority must
			// be checked before they decide.
			if ((totals_panel.getPanel() instanceof SOETotals))
			{
				((SOETotals) totals_panel.getPanel()).setExitingOrder(true);
				((SOETotals) totals_panel.getPanel()).setCheckCreditAuth(true);
			}

			if (!totals_panel.windowCloseAllowed())
			{
				tab_panel.setSelectedIndex(2);
				return false;
			}

			// When anything changed, or a forced visit is set, the first close attempt only moves
			// to Status and returns false; once Status has been visited the next attempt goes on.
			// Closing from Status itself forces a status update.
			if (!status_panel.hasBeenVisited() && (any_change || force_status_tab_onexit))
			{
				tab_panel.setSelectedHeading("Status");
				return false;
			}
			else if (tab_panel.getSelectedIndex() == 3)
			{
				setStatusUpdateRequired(true);
				status_panel.checkForUpdate();
			}

			if (!isLeaveCOEShareOkay())
			{
				return false;
			}

			// Uses the close action across all gens.
			if (!checkTotalAmount(EnumPOLevelAuthActions.ACTION_CLOSE, false))
			{
				return false;
			}

			// Runs for its prompts only; its outcome never refuses the close.
			checkFollowUpBids();

			if (pick_up_gen > 0 && ledger != null && ledger.isViewOnly() && !getInitViewOnly())
			{
				boolean locked = RecordLock.isRecordLocked("LEDGER", ledger.getID(), true);
				if (!locked)
				{
					ledger.setViewOnly(false);
					ledger.setGen(pick_up_gen);
				}
			}
			// The editable path returns closeBody's result, so the print, unlock and COE cleanup
			// below run only for view-only orders and the case of no ledger.
			boolean success = closeBody(true);
			return success;
		}
		else
		{
			// a status change on a view-only order asks for a reason
			if (status_panel.getPrtStatusChgViewOnly())
			{
				StringBuffer reason = new StringBuffer();
				// Cancel refuses the close; a non-blank reason is stored as an order comment.
				int promptValue = EclipseOptionPane.showReasonForChangeDialog("ReasonForChange", this, false, "", reason, EclipseOptionPane.OK_CANCEL_OPTION);
				if (promptValue == EclipseOptionPane.CANCEL_OPTION)
				{
					return false;
				}
				else
				{
					if (!reason.toString().trim().equals(""))
					{
						OrderTools.addComment(ledger, reason.toString());
					}
				}
			}

			if (!isLeaveCOEShareOkay())
			{
				return false;
			}
		}

		// Prints in view mode, unlocks the ledger and removes any COE session before allowing the
		// close.
		printOrder(true);
		if (ledger != null)
		{
			ledger.unlock();
		}

		deleteCOESession();

		return true;
	}

	/**
	 * Returns true when no PO line numbers are needed, when the dialog (line type 1) fills them,
	 * which also sets field 78 of Common to "", or when the subroutine fails; it returns false
	 * only when lines stay unfilled.
	 */
	private boolean checkCustomerPOLineNumber()
	{
		try
		{
			OESubroutine subr = new OESubroutine(ledger, "OE.CHECK.LINES.REQD.DATA", 4);
			subr.setArg(0, ledger.getID());
			subr.setArg(1, ""); // gen
			subr.setArg(2, "PO.LINES");
			subr.call();

			EDynArray showLines = new EDynArray(subr.getArg(3));
			boolean shouldShowPOLineNums = showLines.toBoolean(1);
			if (!shouldShowPOLineNums)
			{
				return true;
			}
			EclipseOptionPane.showErrorMessage("PO_line_num_reqd", this, "You must enter a Customer PO Line Number for every item on the order.");
			CustomerLineItemNumbers poLineNums = new CustomerLineItemNumbers(1, order_entry.getLedger(), true, false);
			EclipseWindowController.showDialog(order_entry, poLineNums, true);
			if (poLineNums.getLinesFilled())
			{
				Common.setField(78, "");
				return true;
			}
			return false;
		}
		catch (SessionException e1)
		{
			LOGGER.error("Error encountered during call to OE.CHECK.LINES.REQD.DATA");
			return true;
		}
	}

	/**
	 * Without a remote COE session the close is allowed at once; otherwise only a Yes answer
	 * allows it.
	 */
	private boolean isLeaveCOEShareOkay()
	{
		if (getRemoteCOESessionID().isEmpty() == true)
		{
			return true;
		}

		String message = "You are currently sharing this order remotely through Collaborative Order Entry.\u00feIf you close the order, sharing will stop. You will have to send a new link in order to\u00feshare the order again.\u00fe\u00feDo you want to close the order?";
		int ans = EclipseOptionPane.showConfirmDialog("cfoe_stop_share", this, message, "Collaborative Order Entry", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

		if (ans == EclipseOptionPane.YES_OPTION)
		{
			return true;
		}

		return false;
	}

	/**
	 * Returns false when the subroutine call fails.
	 */
	public boolean isNextInvoiceNumberAllowed()
	{

		boolean isAllowed = false;
		try
		{
			OESubroutine subr = new OESubroutine(ledger, "OE.IS.NEXT.INVN.ALLOWED", 4);
			subr.setArg(0, ledger.getID());
			subr.setArg(1, ledger.getGen());
			subr.call();
			isAllowed = Tools.uniBoolean(subr.getArg(2));
		}
		catch (SessionException e1)
		{
			LOGGER.error("Error encountered during call to OE.IS.NEXT.INVN.ALLOWED");
		}

		return isAllowed;
	}

	/**
	 * The control record FOLLOW.UP.BID.AT.CLOSE decides: empty, or a user holding
	 * SOE.BID.FLWUP.BYPASS, counts as "N" and does nothing. "P" offers follow-up only when some
	 * bid gen needs it and the user agrees; any other value goes straight to the dialog.
	 */
	public void checkFollowUpBids()
	{
		final String P = "P";

		final String N = "N";

		String flwUpBid = (Tools.readControlRecord("FOLLOW.UP.BID.AT.CLOSE")).get(1).toString();
		if (flwUpBid.isEmpty() || Authorization.checkKey("SOE.BID.FLWUP.BYPASS"))
		{
			flwUpBid = N;
		}
		if (flwUpBid.equals(N))
		{
			return;
		}

		// Collects the gen numbers with status "B". Example: statuses S, B, B give gens 2 and 3,
		// which opens the selection dialog below.
		EDynArray statusArray = ledger.getAllGensEField(Ledger.ORDER_STATUS);
		EDynArray bidGens = new EDynArray();

		int genCt = statusArray.dcount(1);

		for (int gn = 1; gn <= genCt; gn++)
		{

			if (statusArray.get(1, gn).equalsString("B"))
			{
				bidGens.append(1, gn);
			}
		}

		if (bidGens.equalsString(""))
		{
			return;
		}

		// with 'P', only offer the follow up when a bid needs one and the user agrees
		if (flwUpBid.equals(P))
		{
			// With "P" the method returns unless checkFollowUpDates marks at least one bid gen
			// with "1".
			EDynArray flwUpRqd = OEBidFollowUpSelect.checkFollowUpDates(this, this, bidGens);
			if (flwUpRqd.locate("1", 1, 1) <= 0)
			{
				return;
			}

			String msg = "Would you like to follow up Bid(s)?";
			int result = EclipseOptionPane.showConfirmDialog("promptFollowUp", this, msg, getTitle(), EclipseOptionPane.YES_NO_OPTION);

			if (result == EclipseOptionPane.NO_OPTION)
			{
				return;
			}
		}

		// Several bid gens get a selection dialog; a single one is edited directly with the ledger
		// moved to that gen and then moved back to the saved gen.
		if (bidGens.dcount(1) > 1)
		{
			OEBidFollowUpSelect dialog = new OEBidFollowUpSelect(order_entry, bidGens, true);
			EclipseWindowController.showDialog(order_entry, dialog, true);
		}
		else
		{
			int svGen = order_entry.getLedger().getGen(); // store gen while calling
			// bidFollowUpDialog
			order_entry.getLedger().setGen(Tools.uniInt(bidGens.get(1, 1)));
			OEBidFollowup dialog = new OEBidFollowup(order_entry.getLedger(), "", order_entry.isViewOnly(), true);
			EclipseWindowController.showDialog(order_entry, dialog, true);
			order_entry.getLedger().setGen(svGen); // restore gen
		}
	}

	/**
	 * Only sales and purchase orders are checked. The baseline old_total_gid_po_costs goes to
	 * OE.CHECK.MAX.DOLLAR.AUTH, which returns the new baseline (argument 2), per-row authorised
	 * flags (3), new amounts (4), an overall flag (5) and a cost-allowed flag (6). Each
	 * unauthorised row needs a granted authority; the first refusal returns false. A failed call
	 * is logged and the method returns true.
	 */
	public boolean checkTotalAmount(EnumPOLevelAuthActions action, boolean checkCurrentGenOnly)
	{

		boolean allIsAuthorized = true;

		String mode = ledger.getMode();

		if (!mode.equals("P") && !mode.equals("S"))
		{
			return allIsAuthorized;
		}

		// The current gen and its gen ID are saved so the ledger can be moved back after direct
		// gen checks.
		int svGen = ledger.getGen();
		int dGen = 0;
		EDynArray gidArray = ledger.getAllGensEField(Ledger.GEN_ID);
		String svGid = gidArray.get(1, svGen).toString();
		String dGid = "";

		// For a sales order with checkCurrentGenOnly, only a gen with status "D" or "Y" is
		// checked; any other status returns true. For "Y" the direct gen is looked up through the
		// direct gen cross reference using the current gen ID, and stays 0 with an empty ID when
		// none is found.
		if (mode.equals("S") && checkCurrentGenOnly)
		{
			if (ledger.getField(Ledger.ORDER_STATUS).equals("D") || ledger.getField(Ledger.ORDER_STATUS).equals("Y"))
			{
				dGen = svGen;
				dGid = svGid;
			}
			else
			{
				return allIsAuthorized;
			}

			// for status Y, find the corresponding direct gen
			if (ledger.getField(Ledger.ORDER_STATUS).equals("Y"))
			{
				dGen = ledger.getAllGensEField(Ledger.DIRECT_GID_XREF).locate(svGid, 1, 1);
				dGid = "";
				if (dGen > 0)
				{
					dGid = gidArray.get(1, dGen).toString();
				}
			}
		}

		try
		{
			// Argument 1 carries the direct gen when one was found, otherwise the current gen.
			OESubroutine subr = new OESubroutine(ledger, "OE.CHECK.MAX.DOLLAR.AUTH", 7);

			subr.setArg(0, ledger.getID());
			subr.setArg(1, svGen);
			if (dGen > 0)
			{
				subr.setArg(1, dGen);
			}

			subr.setArg(2, old_total_gid_po_costs);
			subr.call();

			// The returned baseline replaces the stored one even when everything is authorised.
			old_total_gid_po_costs = new EDynArray(subr.getArg(2));
			allIsAuthorized = Tools.uniBoolean(subr.getArg(5));

			if (allIsAuthorized == false)
			{
				EDynArray gidIsAuth = new EDynArray(subr.getArg(3));
				EDynArray newCostAmts = new EDynArray(subr.getArg(4));
				boolean costAllowed = Tools.uniBoolean(subr.getArg(6));
				int gidCt = gidIsAuth.dcount();

				for (int idx = 1; idx <= gidCt; idx++)
				{
					// Column 1 of each baseline row holds the gen ID, or "ALL"; column 2, updated
					// below, holds the amount.
					String tempGid = old_total_gid_po_costs.toString(idx, 1);

					if (!Tools.uniBoolean(gidIsAuth.get(idx)))
					{
						String strTotalCostAmt = Tools.oconvMR(newCostAmts.get(idx), 2);
						String genMv = tempGid;

						boolean doRestoreAuthInfo = false;

						EDynArray oldOverriddenLdids = order_entry.getOEBody().getOverriddenLdids();

						// On a sales order any row other than "ALL" belongs to one direct gen: its
						// gen number is found by ID, that gen's item IDs are listed in the body
						// under "PO.DOLLAR.LVL.OPEN.LIMIT", and the ledger moves to that gen for
						// the authority prompt. Example: an ID found at gen 3 passes "3"; one not
						// found passes "1" with no move.
						boolean isForDirect = !(genMv.equals("ALL")) && ledger.getMode().equals("S");

						if (isForDirect)
						{
							// when checking the current gen only, skip the other direct gens
							if (checkCurrentGenOnly && !tempGid.equals(dGid))
							{
								continue;
							}

							genMv = "1";
							int tempGen = gidArray.locate(tempGid, 1, 1);

							if (tempGen > 0)
							{
								genMv = Tools.uniString(tempGen);

								String key = "PO.DOLLAR.LVL.OPEN.LIMIT";

								EDynArray overriddenLdids = oldOverriddenLdids;
								if (overriddenLdids == null)
								{
									overriddenLdids = new EDynArray();
								}

								final EDynArray ldidArray = ledger.getAllGensEField(Ledger.ITEMS_ON_GEN).get(1, tempGen);

								int pos = overriddenLdids.locate(key, 1, 1);

								if (pos <= 0)
								{
									pos = overriddenLdids.dcount(1) + 1;
									overriddenLdids.set(1, pos, key);
								}

								overriddenLdids.set(2, pos, ldidArray);
								order_entry.getOEBody().setOverriddenLdids(overriddenLdids);
								// The second argument false is passed with the temporary gen
								// switch; the saved gen is restored right after the prompt.
								ledger.setGen(tempGen, false);

								doRestoreAuthInfo = true;
							}

						}

						String auth = OrderTools.getPOLevelAuthForAction(order_entry, action, Tools.uniDouble(strTotalCostAmt), costAllowed, ledger, genMv, isForDirect);

						if (doRestoreAuthInfo)
						{
							order_entry.getOEBody().setOverriddenLdids(oldOverriddenLdids);
							ledger.setGen(svGen, false);
						}

						// allIsAuthorized is still false here, so one refused authority returns
						// false and later rows are not checked.
						if (auth.isEmpty())
						{
							return allIsAuthorized;

						}
						else
						{
							old_total_gid_po_costs.set(idx, 2, newCostAmts.get(idx));
						}
					}
				}

				// Reached only when every unauthorised row got an authority; each granted row's
				// new amount is already in the baseline, so the same amount is not asked for
				// again.
				allIsAuthorized = true;
			}
		}
		catch (SessionException e1)
		{
			LOGGER.error("Error encountered during call to OE.CHECK.MAX.DOLLAR.AUTH");
		}

		return allIsAuthorized;
	}

	/**
	 * Non-sales orders always pass. Sales orders needing RGA numbers on the current gen either
	 * enter them or, with SOE.RGA.REQUIRED, may choose to process anyway; unfilled numbers need a
	 * named authorisation. A failed subroutine call is logged and the check goes on to the return
	 * shipment restriction.
	 */
	public boolean isReturnProcessAllowed()
	{
		if (!ledger.getMode().equals("S"))
		{
			// needed only for sales orders
			return true;
		}

		try
		{
			OESubroutine subr = new OESubroutine(ledger, "OE.CHECK.LINES.REQD.DATA", 4);
			subr.setArg(0, ledger.getID());
			subr.setArg(1, ledger.getGen());
			subr.setArg(2, "RGA.LINES");
			subr.call();

			EDynArray showLines = new EDynArray(subr.getArg(3));
			boolean shouldShowRGANums = showLines.toBoolean(1);
			if (shouldShowRGANums)
			{
				boolean hasAuth = Authorization.checkKey("SOE.RGA.REQUIRED");
				boolean getRGA = false;

				if (hasAuth)
				{
					String message = "Return Goods Authorization (RGA) are missing for one or more return items \u00fethat require them. How would you like to proceed?";
					// Answer 0 opens RGA entry, 1 goes on without it, and anything else, including
					// Cancel, refuses the close.
					int ans = EclipseOptionPane.showOptionDialog("get_rga", this, message, "RGA Numbers Required", EclipseOptionPane.QUESTION_MESSAGE, new String[] { "Enter RGA Numbers", "Process Order", "Cancel" }, 0);

					if (ans == 0)
					{
						getRGA = true;
					}
					else if (ans == 1)
					{
						// proceed with order process
					}
					else
					{
						return false;
					}
				}
				else
				{
					String message = "You must enter an RGA Number for return items that require one.";
					EclipseOptionPane.showErrorMessage("rga_num_reqd", this, message);
					getRGA = true;
				}

				if (getRGA)
				{
					CustomerLineItemNumbers rgaLineNums = new CustomerLineItemNumbers(3, order_entry.getLedger(), false, false);
					EclipseWindowController.showDialog(order_entry, rgaLineNums, true);

					// Unfilled RGA numbers need a user authorised for SOE.RGA.REQUIRED; an empty
					// result refuses.
					if (!rgaLineNums.getLinesFilled())
					{
						// check for auth if not all RGA numbers were filled out
						String prompt = "process an order with RGA Numbers missing for return items that require them";
						String user = OrderTools.isUserAuthorized(prompt, "SOE.RGA.REQUIRED", this, ledger);
						if (user.isEmpty())
						{
							return false;
						}
					}
				}
			}
		}
		catch (SessionException e1)
		{
			LOGGER.error("Error encountered during call to OE.CHECK.LINES.REQD.DATA");
		}

		if (ledger.isReturnShipmentRestricted(order_entry))
		{
			return false;
		}

		return true;
	}

	public void setSharePricingWithCOE(boolean share_pricing)
	{
		coe_send_pricing = share_pricing;
	}

	public boolean isSharingPricingWithCOE()
	{
		return coe_send_pricing;
	}

	public void setShareAvailabilityWithCOE(boolean share_availability)
	{
		coe_send_availability = share_availability;
	}

	public boolean isSharingAvailabilityWithCOE()
	{
		return coe_send_availability;
	}

	public void setForceStatusTabOnExit(boolean forced)
	{
		force_status_tab_onexit = forced;
	}

	public boolean getForceStatusTabOnExit()
	{
		return force_status_tab_onexit;
	}

	/**
	 * Serial checks run before the body is closed: refusal to process open serials stops the
	 * close, then every gen is checked for missing serial numbers.
	 */
	public boolean closeBody(boolean full_close)
	{
		if (!canProcessSerials())
		{
			return false;
		}

		// Need to check all gens for the serial numbers.
		getAllSerialNumbers();

		return closeBody(full_close, true);
	}

	/**
	 * The subroutine's argument 3 tells whether open serial numbers exist. Holders of
	 * SOE.PROCESS.OPEN.SERS confirm with Yes; others must obtain an authorisation. A failed call
	 * becomes an Error thrown to the caller.
	 */
	private boolean canProcessSerials()
	{
		boolean processSerialsOk = true;
		try
		{
			Ledger ledger = order_entry.getLedger();
			OESubroutine subr = new OESubroutine(ledger, "OE.CHK.PROCESS.OPEN.SERS", 5);
			subr.setParentPane(order_entry);
			subr.setArg(0, ledger.getID());
			subr.setArg(1, ledger.getGen());
			subr.setArg(2, ledger.getQSign());
			subr.call();
			boolean serialsFlag = Tools.uniBoolean(subr.getArg(3));
			if (serialsFlag)
			{
				String keyRqd = "SOE.PROCESS.OPEN.SERS";
				String prompt = "to Invoice an Order With Open Serial Numbers";
				if (Authorization.checkKey(keyRqd))
				{
					int ans = EclipseOptionPane.showConfirmDialog("processSerials", this, "You are about " + prompt, title, EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
					if (ans != EclipseOptionPane.YES_OPTION)
					{
						processSerialsOk = false;
					}
				}
				else
				{
					String auth = Authorization.getAuthorization(order_entry, "You are not authorized " + prompt, keyRqd, 1);
					if (auth.isEmpty())
					{
						processSerialsOk = false;
					}
				}
			}
			return processSerialsOk;
		}
		catch (SessionException e)
		{
			processSerialsOk = false;
			throw new Error("Error calling subroutine OE.CHK.PROCESS.OPEN.SERS");
		}
	}

	protected void getAllSerialNumbers()
	{
		Ledger ledger = order_entry.getLedger();
		// Skipped once the ledger is marked as serial-checked, and for view-only orders.
		if (ledger.isCheckedSerial())
		{
			return;
		}

		if (ledger.isViewOnly())
		{
			return;
		}

		OESubroutine sub = new OESubroutine(ledger, "JAVA.OE.SERIAL.CHECK.ALL", 2, false);
		sub.setArg(0, ledger.getID());

		try
		{
			sub.call();
		}
		catch (SessionException e)
		{
			throw new Error("Error calling subroutine JAVA.OE.SERIAL.CHECK.ALL");
		}

		EDynArray gens = new EDynArray(sub.getArg(1));

		// The subroutine returns the gens to check; none means nothing to do.
		int genCount = gens.dcount();
		if (genCount < 1)
		{
			return;
		}

		// Need to get the order info on every gen.
		boolean saveViewOnly = ledger.isViewOnly();
		// saveViewOnly is always false here because view-only ledgers returned above, so the
		// ledger is made editable again after each recall.
		int saveGen = ledger.getGen();
		// The loop stops once getSerialNumbers marks the ledger as checked, which happens after
		// the first prompt; non-positive gen numbers are skipped.
		for (int i = 1; i <= genCount && !ledger.isCheckedSerial(); i++)
		{
			int gen = gens.toInt(i);

			// Check to make sure the gen is valid
			if (gen > 0)
			{
				order_entry.getSerialNumbers(gen, true);
				ledger.setViewOnly(saveViewOnly);
			}
		}

		// The ledger returns to the gen it had before the loop.
		if (ledger.getGen() != saveGen)
		{
			ledger.setGen(saveGen);
		}
	}

	/**
	 * Closes the order body on the server. A full close uses call type 1 from the Body tab and 2
	 * from other tabs; a partial close uses 0 and redisplays the body. Returns whether
	 * ledger_gen.closeOrder succeeded.
	 */
	public boolean closeBody(boolean full_close, boolean do_redisp_body)
	{
		// Stores "gen~status", for example "2~I" for gen 2 with status "I".
		String genStatus = ledger.getGen() + "~" + ledger.getField(Ledger.ORDER_STATUS);
		setGenStatusBeforeLeavingBody(genStatus);
		if (!body_panel.bodyCloseOK())
		{
			return false;
		}
		int call_type;
		boolean redispBody = false;
		if (full_close)
		{
			if (tab_panel.getSelectedIndex() == 0)
			{
				call_type = 1;
			}
			else
			{
				call_type = 2;
			}

			// A full close of an editable order that is neither a bid nor canceled checks PO line
			// numbers again before calling the server.
			if (!ledger.getOrderStatus().equals("Bid") && !ledger.getOrderStatus().equals("Canceled") && !ledger.isViewOnly())
			{
				// check if customer line pn is required to be filled
				boolean result = checkCustomerPOLineNumber();

				if (!result)
				{
					return result;
				}
			}
		}
		else
		{
			call_type = 0;
			redispBody = true;
		}

		// Call type 0 keeps the order open and reloads the shipment pane on success.
		boolean goodToClose = ledger_gen.closeOrder(this, call_type);

		if (goodToClose)
		{

			// A newly entered customer is applied as an entity change and the display is refreshed
			// without reloading tabs.
			if (ledger.isNewCustomer())
			{
				OrderTools.doEntityChange(this, ledger, ledger.getNewBT(), ledger.getNewST());
				getLedgerGen().updateEntityData(this);
				displayLedger(false);
			}

			if (call_type == 0)
			{
				order_summary_panel.loadShipments();
			}
		}

		// For a full close the COE session is deleted whether or not the server accepted the
		// close.
		if (!redispBody)
		{
			deleteCOESession();
		}

		if (redispBody && do_redisp_body)
		{
			body_panel.redisplayAllLineItems(true);
		}

		return goodToClose;
	}

	public boolean hasExternalMenus()
	{
		return true;
	}

	/**
	 * Builds the File menu; the labels must match the command texts in actionPerformed. Items
	 * depend on mode, PDF archiving, summary pane mode, COE authority and the value in js_site.
	 * The tab panel's own menus follow the File menu and any user-defined menus.
	 */
	public Component[] getExternalMenus()
	{
		EMenu menu = new EMenu("File", 'F', this, this);

		EMenuItem next_item = menu.addItem("Next Item", KeyEvent.VK_N, KeyEvent.VK_PERIOD, this);
		// Next Item is disabled when the screen was forced into view-only mode.
		if (isForcedViewOnly())
		{ //initial open in viewonly mode
			next_item.setEnabled(false);
		}

		menu.addItem("Change Log", KeyEvent.VK_C, 0, this, false, true);
		if (init_mode.equals("S") || init_mode.equals("P"))
		{
			menu.addSeparator();
			menu.addItem("Order Shipment Details", KeyEvent.VK_S, 0, this, false, true);
		}

		boolean separator_added = false;
		if (Tools.isPDFArchiveEnabled() && init_mode.equals("S"))
		{
			separator_added = true;
			menu.addSeparator();
			menu.addItem("Order Summary Snapshot", KeyEvent.VK_O, 0, this, false, true);
		}

		// The separator is added only if the snapshot item did not already add one.
		if (order_summary_panel.isModeAllowed())
		{
			if (!separator_added)
			{
				menu.addSeparator();
			}
			menu.add(order_summary_panel.createOrderSummaryMenu("Order Summary Pane", 'E', this, this));
		}

		menu.addSeparator();

		// The COE items exist only on sales screens with COE authority; elsewhere coeOpenBrowser,
		// coeRemoteMenu and coeLinkMenu stay null.
		if (COEManager.isCOEAuthorized() && init_mode.equals("S"))
		{
			coeOpenBrowser = menu.addItem("Open Browser for Collaborative Order Entry", KeyEvent.VK_B, 0, this, false, false);

			setCOEBrowserEnabled();

			coeRemoteMenu = menu.addCheckBoxItem("Enable Remote Collaborative Order Entry Session", "COE", KeyEvent.VK_E, 0, this, false, true);

			coeLinkMenu = menu.addItem("Share Remote Collaborative Order Entry Session", KeyEvent.VK_L, 0, this);
			coeLinkMenu.setEnabled(false);

			menu.addSeparator();
		}

		menu.addItem("Delete", KeyEvent.VK_D, 0, this, false, false);

		menu.addSeparator();
		switch_mode_menu = menu.addItem("Switch To Edit Mode", KeyEvent.VK_S, KeyEvent.VK_1, this, false, false);
		menu.addSeparator();
		// Switching to edit mode is offered only while the screen is view-only; setViewOnly keeps
		// this in step.
		switch_mode_menu.setEnabled(isViewOnly());

		if (js_site)
		{
			menu.addItem("Johnstone PO/Direct Transmit", KeyEvent.VK_J, 0, this, false, true);
			if (init_mode.equals("P"))
			{
				menu.addItem("Johnstone Submit Warranty Form", KeyEvent.VK_J, 0, this, false, true);
			}
			menu.addSeparator();
		}

		menu.addExitItem(this);

		// Slot 0 holds the File menu before user-defined menus are added; the tab panel's menus
		// are then copied in from index 1.
		Component result[] = tab_panel.getExternalMenus();
		Component[] menus = new EMenu[result.length + 1];
		menus[0] = menu;
		// For adding user defined menu items
		menus = Tools.addUserDefinedMenusForScreen(menus, this);
		for (int menu_ctr = 0; menu_ctr < result.length; menu_ctr++)
		{
			menus[menu_ctr + 1] = result[menu_ctr];
		}

		return menus;
	}

	/**
	 * Enabled only when COE is active and a server address is known; it needs the menu item built
	 * in sales mode.
	 */
	private void setCOEBrowserEnabled()
	{
		coeOpenBrowser.setEnabled(COEManager.isCOEActive() && !COEManager.getServerAddress().isEmpty());
	}

	/**
	 * With no order there is nothing to delete, so true is returned. Refuses on failed input
	 * validation, DTS purchase orders and linked transfers. An order that is not new, or has
	 * printed, and has no invoice ID in any gen is refused; otherwise the user must confirm before
	 * OE.DEL.ORDER runs.
	 */
	private boolean deleteOrder()
	{
		if (ledger == null)
		{
			return true;
		}

		if (InputValidationTools.findAndDoInputValidation(this) != 0)
		{
			return false;
		}

		// Updates hasPrinted used by the check below.
		if (ledger.isNewItem())
		{
			doCheckNewOrder();
		}

		if (ledger.isDTSPurchaseOrder())
		{
			String msg = "Cannot delete Direct Through Stock Purchase Order.\nDelete or cancel Direct Through Stock Sales Order instead.";
			EclipseOptionPane.showErrorMessage("deleteDTSPO", this, msg);
			return false;
		}

		if (ledger.isLinkedTransfer())
		{
			String msg = "Cannot delete a Central Purchase Order Transfer.\nDelete or cancel the Central Purchase Order instead.";
			EclipseOptionPane.showErrorMessage("deleteLinkedTransfer", this, msg);
			return false;
		}

		if ((!ledger.isNewItem() || hasPrinted()) && ledger.getAllGensField(Ledger.INVOICE_ID).equals(""))
		{
			String delete_msg = "Changes Have Been Made - You Cannot Abort.";
			EclipseOptionPane.showErrorMessage("deleteOrderAbort", this, delete_msg);
			return false;
		}

		String message = "Do you want to delete this order?";
		String title = getTitle();
		int ans = EclipseOptionPane.showConfirmDialog("deleteOrderQuestion", this, message, title, EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);
		if (ans != EclipseOptionPane.YES_OPTION)
		{
			return false;
		}

		try
		{

			// The order is unregistered before the server call.
			OrderEntryMonitor.getInstance().unregister(ledger);

			OESubroutine subr = new OESubroutine(ledger, "OE.DEL.ORDER", 5);
			subr.setArg(0, ledger.getID());
			subr.setArg(1, ledger.getQSign());
			subr.setArg(2, true);
			subr.call();
			EDynArray actions = new EDynArray(subr.getArg(3));

			// A non-empty message in argument 4 is shown and refuses the deletion; actions in
			// argument 3 are displayed after a success.
			String err_msg = subr.getArg(4);
			if (!err_msg.equals(""))
			{
				EclipseOptionPane.showErrorMessage("OE.DEL.ORDER", this, err_msg);
				return false;
			}

			if (!actions.equals(""))
			{
				ActionManager.displayActions(this, actions);
			}

			// Clears the order ID that closeOK compares with field 78 of Common.
			Common.setField(78, "");

			ledger.setIsDeleted(true);

			return true;

		}
		catch (SessionException e)
		{
			String msg = "Error encountered while calling OE.DEL.ORDER.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
			return false;
		}

	}

	protected JLabel getViewOnlyLabel()
	{
		return super.getViewOnlyLabel();
	}

	public void updateShipmentPane()
	{
		if (order_summary_panel != null)
		{
			order_summary_panel.loadShipments();
		}
	}

	/**
	 * Ignores selections with no previous or no new node, and reselecting the same node, so the
	 * first selection in the tree does not switch gens. A shipment node switches to its gen and
	 * redisplays the tabs.
	 */
	public void valueChanged(TreeSelectionEvent e)
	{
		TreePath node1 = e.getNewLeadSelectionPath();
		TreePath node2 = e.getOldLeadSelectionPath();
		DefaultMutableTreeNode new_node = null;
		DefaultMutableTreeNode old_node = null;

		if (node1 != null)
		{
			new_node = (DefaultMutableTreeNode) node1.getLastPathComponent();
		}

		if (node2 != null)
		{
			old_node = (DefaultMutableTreeNode) node2.getLastPathComponent();
		}

		if (new_node == null || old_node == null)
		{
			return;
		}
		else if (new_node == old_node)
		{
			return;
		}

		Object shipment_node = new_node.getUserObject();
		if (shipment_node instanceof OEShipmentNode)
		{
			int gen = ((OEShipmentNode) shipment_node).getGen();

			setGen(gen, true);
		}
	}

	/**
	 * Builds the layout: entities panel north, tabs center, status bar south and the summary pane
	 * east or west. Alt+` opens the GL or tax view and Alt+= the prompts dialog.
	 */
	public void initContent()
	{
		// GL sources are read first because the sales header built in createTabbedPanel receives
		// them.
		getGLSources();

		setTitle(getModeTitle(init_mode));

		String entitiesState = getScreenSetting("ENTITIES.STATE");
		orderEntities = new OrderEntitiesPanel(this, entitiesState);

		tab_panel = createTabbedPanel();
		tab_panel.setName("OETabPanel");
		oe_status_bar = new OEStatusBar();

		setLayout(new BorderLayout());
		add(orderEntities, BorderLayout.NORTH);
		add(tab_panel, BorderLayout.CENTER);
		add(oe_status_bar, BorderLayout.SOUTH);
		initOrderSummaryPane(init_mode);

		installAction("GLViewing", KeyStroke.getKeyStroke(KeyEvent.VK_BACK_QUOTE, InputEvent.ALT_MASK));
		installAction("AllPrompts", KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, InputEvent.ALT_MASK));

		installUserDefinedRequiredAbility();
	}

	/**
	 * The side comes from the saved setting: "RIGHT" puts the pane east, anything else west. The
	 * pane is always created because other methods use it without null checks, but it is added to
	 * the layout only when its mode is allowed.
	 */
	private void initOrderSummaryPane(String init_mode)
	{
		String summary_state = getScreenSetting("SUMMARY.STATE");
		String side = getScreenSetting("SUMMARY.SIDE");

		EclipseMinimizablePane.Direction direction = side.equals("RIGHT") ? EclipseMinimizablePane.Direction.RIGHT : EclipseMinimizablePane.Direction.LEFT;

		order_summary_panel = new OESummaryPane(this, init_mode, direction, summary_state);
		order_summary_panel.setViewOnly(true);
		if (order_summary_panel.isModeAllowed())
		{
			add(order_summary_panel, direction == EclipseMinimizablePane.Direction.RIGHT ? BorderLayout.EAST : BorderLayout.WEST);
		}
	}

	/**
	 * Tab order fixes the indexes used elsewhere: 0 Body, 1 Header, 2 Totals, 3 Status, and 4
	 * Detail Scheduling except in transfer mode. Purchase mode gets purchase panels, transfer mode
	 * transfer panels, and every other mode sales panels.
	 */
	private EclipseTabbedPane createTabbedPanel()
	{
		body_panel = new OEBody(this, init_mode, init_prod_id, init_ldid);
		status_panel = new OEStatus(this, init_mode);

		if (!init_mode.equals("T"))
		{
			schedule_panel = new DetailScheduling(this);
		}
		if (init_mode.equals("T"))
		{
			header_panel = new HeaderTotalsContainer(new TOEHeader(this));
			totals_panel = new HeaderTotalsContainer(new TOETotals(this));
		}
		else if (init_mode.equals("P"))
		{
			header_panel = new HeaderTotalsContainer(new POEHeader(this));
			totals_panel = new HeaderTotalsContainer(new POETotals(this));
		}
		else
		{
			header_panel = new HeaderTotalsContainer(new SOEHeader(this, gl_sources));
			totals_panel = new HeaderTotalsContainer(new SOETotals(this, openMenuItem));
		}
		// This pane listens for tab changes, which drive stateChanged.
		EclipseTabbedPane tabs = new EclipseTabbedPane(3);
		tabs.addChangeListener(this);
		tabs.addTab("Body", body_panel, KeyEvent.VK_B);
		tabs.addTab("Header", header_panel, KeyEvent.VK_H);
		tabs.addTab("Totals", totals_panel, KeyEvent.VK_T);
		tabs.addTab("Status", status_panel, KeyEvent.VK_S);
		if (schedule_panel != null)
		{
			tabs.addTab("Detail Scheduling", schedule_panel, KeyEvent.VK_D);
		}
		return tabs;
	}

	/**
	 * The key stroke works whenever focus is inside this pane and fires the command through
	 * fireActionEvent.
	 */
	private void installAction(String command, KeyStroke key_stroke)
	{
		EAction a = new EAction(this)
		{
			public void runAction(ActionEvent e)
			{
				OrderEntry.this.fireActionEvent(command);
			}
		};
		getActionMap().put(command, a);
		getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(key_stroke, command);
	}

	/**
	 * The command runs later through the pane's task manager instead of on the calling thread.
	 * "Change Entity" comes from the Change Ship-To menu item.
	 */
	protected void fireActionEvent(String command)
	{
		getTaskManager().submitTask(new Runnable()
		{
			public void run()
			{
				if (command.equals("GLViewing"))
				{
					doGLDialog();
				}
				else if (command.equals("AllPrompts"))
				{
					doPromptDialog();
				}
				if (command.equals("Change Entity"))
				{
					doChangeEntity();
				}
			}
		});
	}

	/**
	 * Throws IllegalStateException when the pane has no glass pane yet.
	 */
	public void showMessage(String message, Color color, boolean requestToRead, EDynArray reminderIDs)
	{
		// suppress the message while a pop-up window is active
		if (!isVisiblePopup())
		{
			EclipseGlassPane gp = getGlassPane();
			if (gp == null)
			{
				throw new IllegalStateException("Cannot show message before visible");
			}
			gp.showMessage(message, -1, 20, color, requestToRead, reminderIDs);
		}
	}

	/**
	 * Each child is updated only if it exists, since this can run before initContent builds them.
	 * Summary pane, DTS body menus and status menus follow the new state.
	 */
	public void setViewOnly(boolean v_only)
	{
		super.setViewOnly(v_only);
		if (switch_mode_menu != null)
		{
			switch_mode_menu.setEnabled(v_only); // switching to edit mode is only possible in view mode
		}
		if (order_summary_panel != null)
		{
			order_summary_panel.setViewOnly(v_only);
		}
		if (body_panel != null)
		{
			body_panel.setDTSEditableMenus();
		}
		if (status_panel != null)
		{
			status_panel.setEditableMenus();
		}
		// Sales totals fields are re-enabled only when going editable.
		if (totals_panel != null && !v_only)
		{
			if (totals_panel.getPanel() instanceof SOETotals)
			{
				SOETotals totalsPanel = (SOETotals) totals_panel.getPanel();
				totalsPanel.allowEditProgressBilling();
				totalsPanel.allowEditSingleInvoice();
				totalsPanel.allowEditTotalFreightAndHandling();
				totalsPanel.updateClosedPeriodFields();
			}
		}
	}

	/**
	 * When the ledger's own image flag differs from the argument, images are re-checked for the
	 * current gen and the ledger's result is used instead of the argument.
	 */
	public void setHasImages(boolean has_images)
	{
		if (ledger_gen != null && ledger_gen.getLedger() != null)
		{
			Ledger led = ledger_gen.getLedger();

			if (led.hasImages() != has_images)
			{
				led.checkForImages(led.getID(), led.getGen());
				super.setHasImages(led.hasImages());
				return;
			}
		}
		super.setHasImages(has_images);
	}

	/**
	 * Only existing, not new, orders ask, and only while the flag is set.
	 */
	public boolean isQOUpdateWarningRequired()
	{
		if (ledger != null && !ledger.isNewItem() && qo_warning_required)
		{
			return true;
		}
		return false;
	}

	public void setQOWarningRequired(boolean new_value)
	{
		qo_warning_required = new_value;
	}

	/**
	 * Asks the user once to confirm changing a quantity on an existing order when the old value is not empty.
	 * 
	 * @param old_value
	 */
	public boolean confirmQOUpdate(String old_value)
	{
		if (isQOUpdateWarningRequired() && !old_value.equals(""))
		{
			// The flag is cleared before asking, so even a No answer stops later prompts. Example:
			// the first change of a non-empty quantity asks; the second change goes through
			// silently.
			qo_warning_required = false; // no need to prompt the user twice
			int op = EclipseOptionPane.showConfirmDialog("confirmQOUpdate", this, "Are you sure you want to change this quantity?", getTitle(), EclipseOptionPane.YES_NO_OPTION);
			if (op != EclipseOptionPane.YES_OPTION)
			{
				return false;
			}
		}
		return true;
	}

	// Two order entry screens for the same order match, unless this one was opened view-only and the other is editable.
	public boolean contentEquals(Object src)
	{
		// The same instance never matches, and an empty identifier never matches.
		if (src instanceof OrderEntry)
		{
			OrderEntry oe = (OrderEntry) src;
			if (this.equals(oe))
			{
				return false;
			}

			if (oe.isViewOnly() || !init_view_only)
			{
				if ((oe.getScreenIdentifier().equals(getScreenIdentifier())) && !(getScreenIdentifier().equals("")))
				{
					return true;
				}
			}
		}
		return false;
	}

	void setGenStatusBeforeLeavingBody(String status)
	{
		genStatusBeforeLeavingBody = status;
	}

	String getGenStatusBeforeLeavingBody()
	{
		return genStatusBeforeLeavingBody;
	}

	public void getGLSources()
	{
		gl_sources = Tools.readControlRecord("GL.SALES.TYPE");
		if (gl_sources == null) gl_sources = new EDynArray(); // avoid NPE
	}

	public void getSerialNumbers()
	{
		getSerialNumbers(-1);
	}

	public void getSerialNumbers(int gen_to_check)
	{
		getSerialNumbers(gen_to_check, true);
	}

	/**
	 * Skipped once the ledger is marked as checked. A non-negative gen is checked on its own,
	 * recalled first without messages when recall_order is true; a negative gen, as in
	 * getSerialNumbers(), checks ledger_gen's line IDs.
	 */
	public void getSerialNumbers(int gen_to_check, boolean recall_order)
	{
		if (order_entry.getLedger().isCheckedSerial())
		{
			return;
		}

		EDynArray items_needing_sn = new EDynArray();

		LedgerGen ledger_gen = order_entry.getLedgerGen();

		EDynArray ldids;
		if (gen_to_check >= 0)
		{
			if (recall_order)
			{
				ledger_gen.setGenWithoutMessages(this, gen_to_check);
			}
			ldids = ledger.getEField(Ledger.ITEMS_ON_GEN, gen_to_check).raise(1);
		}
		else
		{
			ldids = ledger_gen.getLDIDs();
		}

		items_needing_sn = ItemSerialNumberEntry.checkIfNumbersNeeded(order_entry, ledger, ldids, true, false, false);

		Ledger led = order_entry.getLedger(); // Need to get the current ledger again.

		// The ledger is re-read because the recall above may replace it. Whether the user answers
		// Yes or No, the ledger is marked as checked, so the prompt does not repeat.
		if (!led.isCheckedSerial() && items_needing_sn.dcount(1) > 0)
		{

			int enter_num = EclipseOptionPane.showConfirmDialog("Enter Serial", order_entry, "Enter serial numbers now?", "Serial Entry", EclipseOptionPane.YES_NO_OPTION, EclipseOptionPane.QUESTION_MESSAGE);

			if (enter_num == EclipseOptionPane.YES_OPTION)
			{
				ItemSerialNumberEntry.getSerialNumbers(order_entry, items_needing_sn, ledger);

			}
			led.setCheckedSerial(true);
		}
	}

	/**
	 * Set only by doCheckNewOrder; true when the server does not answer "1".
	 */
	private boolean hasPrinted()
	{
		return hasPrinted;
	}

	private void setHasPrinted(boolean p)
	{
		hasPrinted = p;
	}

	/**
	 * Marks the order as shared through Collaborative Order Entry in the body and the status bar.
	 */
	public void setOrderSharingCOE()
	{
		order_entry.getOEBody().setOrderSharingCOE();
		order_entry.getStatusBar().setOrderSharingCOE();
	}

	public void setOrderNotSharingCOE()
	{
		setOrderNotSharingCOE(false);
	}

	/**
	 * Marks the order as no longer shared through Collaborative Order Entry, optionally deleting the session.
	 * 
	 * @param deleteSession
	 */
	public void setOrderNotSharingCOE(boolean deleteSession)
	{
		if (deleteSession)
		{
			deleteCOESession();
		}

		if (!coe_remote_session_id.isEmpty())
		{
			body_panel.setRemoteCOESession(false);
			coe_remote_session_id = "";
			coeRemoteMenu.setSelected(false);
			coeLinkMenu.setEnabled(false);
			setCOEBrowserEnabled();
		}

		order_entry.getOEBody().setOrderNotSharingCOE();
		order_entry.getStatusBar().setOrderNotSharingCOE();
	}

	public void createCOESession()
	{
		createCOESession("");
	}

	public void createCOESession(String ldid)
	{
		COEManager.getInstance().createSession(this, ldid, true);
	}

	public void updateCOESession(String ldid)
	{
		COEManager.getInstance().updateSession(this, ldid);
	}

	public void deleteCOESession()
	{
		COEManager.getInstance().deleteSession(this);
	}

	public void setCOEOrderModeLive()
	{
		COEManager.getInstance().switchOrderModeToLive(this);
	}

	public void setCOEOrderModeSummary()
	{
		COEManager.getInstance().switchOrderModeToSummary(this, false);
	}

	public void setCOEOrderModeSignature()
	{
		COEManager.getInstance().switchOrderModeToSignature(this);
	}

	/**
	 * Disabling deletes the session and clears the ID. Enabling creates a random UUID as the
	 * session ID, deletes any other active session, creates this one, sends the current gen and
	 * shares the link; if creation fails the body is marked not remote and nothing is shared.
	 */
	private void setRemoteCOESession(boolean enabled)
	{
		if (enabled == false)
		{
			COEManager.getInstance().deleteSession(this);
			coe_remote_session_id = "";
			body_panel.setRemoteCOESession(false);
			return;
		}

		UUID guid = UUID.randomUUID();

		COEManager.getInstance().deleteActiveSession(); // only one active session at a time

		coe_remote_session_id = guid.toString();
		body_panel.setRemoteCOESession(true);

		if (!COEManager.getInstance().createSession(this))
		{
			body_panel.setRemoteCOESession(false);
			return;
		}

		// The session is updated with the current gen and "1" before sharing.
		COEManager.getInstance().updateSession(this, ledger.getGen(), "1");

		shareCOERemoteSession();
	}

	/**
	 * Email is offered only when add-on 22 is enabled and the user holds EMAIL.SEND; button 0
	 * picks email, and any other answer copies the link instead.
	 */
	private void shareCOERemoteSession()
	{
		boolean email = false;

		if (AddOnProducts.isAddOnEnabled(22) && Authorization.checkKey("EMAIL.SEND"))
		{
			String message = "Would you like to send an email, or copy the\u00felink to the clipboard?";
			int ans = EclipseOptionPane.showOptionDialog("cfoe_options", this, message, "Collaborative Order Entry", EclipseOptionPane.QUESTION_MESSAGE, new String[] { "Email", "Clipboard" }, new char[] { 'E', 'C' }, 0);

			email = ans == 0;
		}

		if (email)
		{
			OESubroutine subr = new OESubroutine(ledger, "OE.GET.GENERIC.EMAIL.DATA", 6);
			subr.setArg(0, ledger.getID());
			subr.setArg(1, ledger.getGen());
			subr.setArg(2, "Order View Session for " + ledger.getID());
			subr.setArg(3, createCOERemoteSessionText());
			subr.setArg(4, "1");
			try
			{
				subr.call();

				// Values 1 and 2 of the returned email data feed the email setup dialog; any
				// failure is logged and no email dialog appears.
				EDynArray email_data = new EDynArray(subr.getArg(5));

				EmailSetup setup = new EmailSetup(email_data.get(1).raise(1), email_data.get(2).raise(1), true);

				EclipseWindowController.showDialog(this, setup, true);
			}
			catch (Exception ex)
			{
				LOGGER.error("Exception encountered in OEPrintOptions:", ex);
			}
		}
		else
		{
			copyCOESessionToClipboard();
		}
	}

	/**
	 * Copies the server address for this session, or shows an error when none is found.
	 */
	private void copyCOESessionToClipboard()
	{
		String server = COEManager.getServerAddressForRemoteSharing(getRemoteCOESessionID());

		if (server == null || server.isEmpty())
		{
			EclipseOptionPane.showErrorMessage("cfoe_server", this, "COE Server Not Found!", "Collaborative Order Entry");
		}
		else
		{
			Tools.copyStringToClipboard(server);
		}
	}

	/**
	 * Returns "" when no server address is found, otherwise the invitation text with the current
	 * user's name and the link.
	 */
	private String createCOERemoteSessionText()
	{
		String server = COEManager.getServerAddressForRemoteSharing(getRemoteCOESessionID());
		if (server == null || server.isEmpty())
		{
			return "";
		}

		String name = UserInformation.getField(Initials.NAME).toString();

		String text = name + " has invited you to join a remote order viewing session.\n\n";
		text += "Please click here to join: " + server;

		return text;
	}

	public String getRemoteCOESessionID()
	{
		return coe_remote_session_id;
	}

	public boolean isRemoteCOESessionEnabled()
	{
		return !coe_remote_session_id.isEmpty();
	}

	public boolean isDeleted()
	{
		return order_deleted;
	}

	public void setDeleted(boolean order_deleted)
	{
		this.order_deleted = order_deleted;
	}

	/**
	 * Only a successful deleteOrder ends the COE session, marks the screen deleted and closes the
	 * window.
	 */
	private void doDelete()
	{
		boolean deleteOk = deleteOrder();
		if (deleteOk)
		{
			deleteCOESession();
			order_deleted = true;

			closeWindow(false);
		}
	}

	/**
	 * OE.CHNG.SHIPDATE.GET.ADDL returns extra data for the popup; PopupActionListener handles the
	 * user's choice. Any failure is shown in an error log dialog.
	 */
	public void changeShipDate(boolean redisplay_tabs)
	{
		OESubroutine subr = new OESubroutine(ledger, "OE.CHNG.SHIPDATE.GET.ADDL", 4);
		subr.setArg(0, ledger.getID());
		subr.setArg(1, ledger.getGen());
		subr.setArg(2, isViewOnly());
		try
		{
			subr.call();
			String addl_data = subr.getArg(3);

			ShipDatePopup popup = new ShipDatePopup(this, ledger, addl_data, false, false);

			popup.addActionListener(new PopupActionListener(popup, redisplay_tabs));
			popup.showDialog();
		}
		catch (Exception e)
		{
			String msg = "Unable to retrieve shipdate information.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
	}

	/**
	 * On the Totals tab (index 2) with tax service enabled, the tax total is shown; otherwise the
	 * GL view needs both COGS.VIEW and COST.VIEW.
	 */
	private void doGLDialog()
	{
		if (tab_panel.getSelectedIndex() == 2 && Tools.isAvalaraEnabled())
		{
			OETotalTax taxTotal = new OETotalTax(ledger);
			EclipseWindowController.showDialog(this, taxTotal, true, true);
		}
		else if (Authorization.checkKey("COGS.VIEW") && Authorization.checkKey("COST.VIEW"))
		{
			ViewGL view = new ViewGL(ledger.getID(), ledger.getGen());
			EclipseWindowController.showDialog(this, view, true);
		}
		else
		{
			EclipseOptionPane.showErrorMessage("G/L Posting", this, "Not authorized to view COGS/Comm Cost Information.", "Order Entry");
		}
	}

	private void doPromptDialog()
	{
		UserPromptInput u = new UserPromptInput(orderEntities.getSTCus(), 0, ledger, ledger.getGen(), body_panel.getSelectedLineItemID(), ledger.isNewItem(), ledger.isViewOnly());

		if (u.shouldDisplay())
		{
			EclipseWindowController.showDialog(order_entry, u, true);
		}
	}

	/**
	 * The copy mode comes from the sales or purchase header; a transfer header passes "".
	 */
	private void doChangeEntity()
	{
		String selectedCopyMode = "";
		if (header_panel.getPanel() instanceof SOEHeader)
		{
			selectedCopyMode = ((SOEHeader) header_panel.getPanel()).getCopyFlag();
		}
		else if (header_panel.getPanel() instanceof POEHeader)
		{
			selectedCopyMode = ((POEHeader) header_panel.getPanel()).getCopyFlag();
		}
		OrderTools.changeEntity(order_entry, getLedger(), selectedCopyMode);
	}

	private void doChangeLog()
	{
		EclipseWindowController.showDialog(order_entry, new OEViewComment(ledger), true, true);
	}

	private void doOrderSnapshot()
	{
		OrderTools.getOrderSnapshot(order_entry, ledger, this);
	}

	/**
	 * Records the current gen ID and tab, shows the shipment detail dialog, then switches to the
	 * gen and tab it asks for. The gen is the position of the returned ID among all gen IDs and is
	 * forced to reload.
	 */
	private void doOrderShipDetails()
	{
		String currGID = ledger.getField(Ledger.GEN_ID);
		String currTab = tab_panel.getTitleAt(tab_panel.getSelectedIndex());
		OEShipmentDetail shipDetail = new OEShipmentDetail(order_entry.getLedgerGen(), ledger.getField(Ledger.GEN_ID));

		EclipseWindowController.showDialog(order_entry, shipDetail, true, true);
		//lets go to the requested gen and possibly a product and possible on the heading/body pane
		String returnToTab = shipDetail.getReturnToTab();
		String returnToGID = shipDetail.getReturnToGID();
		String returnToPN = shipDetail.getReturnToPN();

		// Nothing is switched when the dialog returns the gen and tab already shown.
		if (!currGID.equals(returnToGID))
		{
			//we have to switch gens 
			int gen = Tools.locate(returnToGID, ledger.getAllGensField(Ledger.GEN_ID), 1, 0);
			doSetGenOnThread(gen, true, false);
		}
		if (!returnToTab.equals("") && !currTab.equals(returnToTab))
		{
			//we need to see a new tab too
			if (returnToTab.equals("Body"))
			{
				//we need to see a new tab and possibly go to a specific product
				body_panel.setInitProdID(returnToPN);
				tab_panel.setSelectedHeading("Body", true, false);
			}
			else if (returnToTab.equals("Status"))
			{
				tab_panel.setSelectedHeading("Status", true, false);
			}
		}

	}

	/**
	 * Converts the order to Direct Through Stock. Refuses progress billing orders, users without
	 * DTS.ALLOWED, orders with lot products and non-DTS orders with invoiced gens. Non-bid gens
	 * must be turned into bids first.
	 */
	private void doDirectThroughStock()
	{
		Ledger order = order_entry.getLedger();

		// dts cannot happen for progress billing orders
		EDynArray ed = new EDynArray(order.getField(Ledger.PROGRESS_BILLING));
		if (ed.get(1).toBoolean())
		{
			EclipseOptionPane.showErrorMessage("DTS.ALLOWED", this, "Cannot create Direct Through Stock if the order is a Progress Billing.", "Order Entry");
			return;
		}

		if (!Authorization.checkKey("DTS.ALLOWED"))
		{
			EclipseOptionPane.showErrorMessage("DTS.ALLOWED", this, "You do not have authorization to create Direct Through Stock Orders.", "Order Entry");
			return;
		}

		boolean hasNonBids = false;
		boolean hasConvertableGens = false;

		int x;

		EDynArray shipDates = order.getAllGensEField(Ledger.SHIP_DATE);

		int genCount = Tools.dcount(shipDates, '\u00fd');

		// check each generation for lot products, invoices and bids
		for (x = 1; x <= genCount; x++)
		{
			String stat = order.getEField(Ledger.ORDER_STATUS, x, 1).toString(); // gen

			if (order.getEField(Ledger.LOT_BILL_FLAG, x).toBoolean())
			{
				EclipseOptionPane.showErrorMessage("showErrorMsg", this, "You can not convert this order to a Direct Through Stock order if it has lot products.", getTitle());
				return;
			}

			// Statuses I, B, X, $ and K do not count as non-bid; any other status sets hasNonBids,
			// and B or K mark a gen as convertible. Example: statuses O and B give both flags and
			// lead to the bid conversion prompt; a single X gives neither and shows the
			// no-valid-gens error.
			if (stat.equals("I") || stat.equals("B") || stat.equals("X") || stat.equals("$") || stat.equals("K"))
			{
				if (stat.equals("I") && !order.isDTSSalesOrder())
				{
					String msg = "You may not convert this order to a Direct Through Stock order if it already has invoiced gens.";
					EclipseOptionPane.showErrorMessage("No Invoices", this, msg);
					return;
				}
			}
			else
			{
				hasNonBids = true;
			}

			if (stat.equals("B") || stat.equals("K"))
			{
				hasConvertableGens = true;
			}
		}
		if (!hasConvertableGens && !hasNonBids)
		{
			String msg = "There are no valid gens to convert to Direct Through Stock.";
			EclipseOptionPane.showErrorMessage("no dts", this, msg);
			return;
		}

		// ought to convert all gens to bids
		if (hasNonBids)
		{
			String msg = "All generations must be in Bid mode to convert to DTS. " + "Do you want to convert them now?";
			int retVal = EclipseOptionPane.showConfirmDialog("ConvertBids", this, msg, "Convert to Bid", EclipseOptionPane.YES_NO_OPTION);
			if (retVal != EclipseOptionPane.YES_OPTION)
			{
				// didn't want to change to bid
				return;
			}
			// The conversion runs only after the user agrees; No leaves the order unchanged.
			order_entry.getOEBody().doChangeModeToBid(true);
		}

		OEDirectThroughStock dts = new OEDirectThroughStock(order_entry.getLedgerGen(), ledger.getField(Ledger.GEN_ID));

		EclipseWindowController.showDialog(order_entry, dts, true, true);

		// ledger is read again from ledger_gen after the dialog, and the screen then moves to the
		// gen the dialog returned, forcing a reload.
		ledger = ledger_gen.getLedger();

		String returnToGID = dts.getReturnToGID();
		int gen = Tools.locate(returnToGID, ledger.getAllGensField(Ledger.GEN_ID), 1, 0);

		doSetGenOnThread(gen, true, false);

	}

	/**
	 * Resets the title, refreshes menus and revalidates the shown tab before the initial dialog
	 * opens.
	 */
	private void doInitialDialog(boolean fireRelogEvent)
	{
		setTitle(getModeTitle(init_mode));

		fireMenuChangeEvent(); // ContentPane Level

		tab_panel.getSelectedComponent().validate();
		tab_panel.getSelectedComponent().invalidate();

		openInitialDialog(fireRelogEvent);
	}

	private void doNextOrder(boolean ignoreCheck)
	{
		nextOrderImpl(ignoreCheck);
	}

	/**
	 * Recalls an order unless another screen already shows it; in that case this window closes and
	 * the other comes to the front. A failed recall closes the window when auto_close is set and
	 * otherwise reopens the initial dialog.
	 */
	private void doLoadExistingOrder(String oid, int gen)
	{
		// Only the first "."-separated field of the ID is used to find another screen.
		EclipseFrame openOE = findExistingOrderEntryWindow(Tools.field(oid, ".", 1));
		// check for an order entry window already showing this order first
		if (openOE == null || openOE.equals(this))
		{
			// The recall uses the forced view-only state and this screen's view type.
			ledger_gen = LedgerGen.recallOrder(this, oid, gen, isForcedViewOnly(), "", null, false, false, viewType, newDTSPurchaseOrder, body_panel.isDisplayingProductImage());
		}

		if (openOE != null && !openOE.equals(this))
		{
			String txt = "editing";
			if (openOE.getContentPane().isViewOnly())
			{
				txt = "viewing";
			}
			EclipseOptionPane.showMessageDialog("f111", this, "You're already " + txt + " order: " + oid + "\nPress OK to continue.");
			closeWindow(false); // close the current dialog
			openOE.toFront();
			return;
		}

		if (ledger_gen == null)
		{
			if (auto_close)
			{
				closeWindow();
				return;
			}

			openInitialDialog(false);

			return;
		}
		ledger = ledger_gen.getLedger();

		// The copy flag stored on this screen is passed to the ledger on every recall.
		ledger.setCopyOrder(isCopyOrder);

		if (ledger.getEField(Ledger.PROGRESS_BILLING).get(1).toBoolean())
		{
			getStatusBar().setProgressBillingMessageText("Progress Billing");
		}

		// A new gen saved by doSwitchEditMode is restored once and then cleared.
		if (origNewGen != -1)
		{
			ledger.setNewGen(origNewGen);
			origNewGen = -1;
		}

		// This screen becomes a change listener, so ledger edits reach stateChanged.
		ledger.addChangeListener(this);

		// Later gen switches stay view-only if the ledger gen has no override or the ledger is
		// already view-only.
		setInitViewOnly(ledger_gen.getNoOEOverride() || ledger.isViewOnly());

		// For a purchase order created from the procurement queue, a user holding
		// PROCURE.QUEUE.T.ACCESS (superuser aside) whose auth flags hold "T" for the price or ship
		// branch gets a view-only order. Value 2 of the matching flag row is the one compared.
		if (Tools.uniBoolean(ledger.getField(Ledger.PO_CREATED_FROM_PCQ)))
		{
			String prcBranch = ledger.getField(Ledger.PRICE_BRANCH).toString();
			String shpBranch = ledger.getField(Ledger.SHIP_BRANCH).toString();
			EDynArray authFlags = UserInformation.getField(Initials.AUTH_FLAGS);
			FieldKey branchPrcAuthFlag = authFlags.findString(prcBranch);
			FieldKey branchShpAuthFlag = authFlags.findString(shpBranch);

			// A branch with no auth flag row counts as not "T".
			boolean authPrcT = (branchPrcAuthFlag != null) ? authFlags.get(1, branchPrcAuthFlag.vm_pos, 2).equals("T") : false;
			boolean authShpT = (branchShpAuthFlag != null) ? authFlags.get(1, branchShpAuthFlag.vm_pos, 2).equals("T") : false;

			if (Authorization.checkKeyWithoutSuperuser("PROCURE.QUEUE.T.ACCESS") && (authPrcT || authShpT))
			{
				ledger.setViewOnly(true);

				// opened from the procurement confirmation queue, the order stays editable
				EclipseFrame p = getParentFrame();
				if (p != null)
				{
					ContentPane parent = p.getParent();
					if (parent != null)
					{
						if (parent instanceof ProcurementConfirmation && ledger.isViewOnly())
						{
							ledger.setViewOnly(false);
						}
					}
				}
			}
		}

		setViewOnly(ledger.isViewOnly());
		if (!ledger.isViewOnly())
		{
			// Value 35 of ledger_gen's OE state gives the warehouse flag; when set, the Header tab
			// is shown.
			boolean whseInProcess = Tools.uniBoolean(ledger_gen.getOEState().get(35));
			setWarehouseInProcess(whseInProcess);
			// while warehouse processing is in progress, send the user to the Header tab
			if (whseInProcess)
			{
				tab_panel.setSelectedIndex(tab_panel.indexOfTab("Header"));
			}
		}

		// Every loaded order starts by asking before its first quantity change.
		qo_warning_required = true; // Reset so we will prompt the user initially
		orderLoaded();

		// While the current gen has status "$", the deposit editor opens. An empty result unlocks
		// and drops the order, then closes the window when it was opened by ID or moves to the
		// next order; otherwise the returned gen is loaded and its status checked again. Example:
		// returning "3" with status "O" ends the loop.
		String status = ledger.getField(Ledger.ORDER_STATUS);
		while (status.equals("$"))
		{
			// A zero exchange rate falls back to 1.0.
			double xrate = Tools.uniDouble(Tools.oconvMR(ledger.getEField(Ledger.EXCHANGE_RATE, ledger.getGen()), 4));
			if (!(Tools.uniBoolean(xrate)))
			{
				xrate = 1.0D;
			}
			SOEEditDeposit edit_dep = new SOEEditDeposit(ledger, false, xrate);
			String new_gen = EclipseWindowController.showDialog(this, edit_dep, true);
			if (new_gen.equals(""))
			{
				if (init_oid != null && !init_oid.equals(""))
				{
					ledger.unlock();
					ledger = null;
					closeWindow(false);
				}
				else
				{
					ledger.unlock();
					ledger = null;
					nextOrder(true);
				}
				return;
			}
			int n_gen = Tools.uniInt(new_gen);
			ledger.setGen(n_gen);
			ledger_gen.setGen(this, n_gen);
			status = ledger.getField(Ledger.ORDER_STATUS);
		}
		body_panel.initalizeCOE();
		displayLedger(true, false, true);
	}

	/**
	 * Reserve orders (status "R") on sales screens cannot be edited, and an editable screen does
	 * nothing. Otherwise view-only state is cleared, the order is unlocked and recalled editable,
	 * keeping its gen and new gen.
	 */
	private void doSwitchEditMode()
	{
		String status = ledger.getField(Ledger.ORDER_STATUS);
		if (status.equals("R") && init_mode.equals("S"))
		{
			EclipseOptionPane.showErrorMessage("showErrorMsg", this, "Warning!!! Reserve Inventory orders cannot be changed!!!", getTitle());
			return;
		}

		if (!isViewOnly())
		{
			return;
		}
		// the COE session is deleted when switching to edit mode
		deleteCOESession();
		view_only = false;

		init_view_only = false;
		forced_view_only = false;
		String oid = ledger.getID();
		int gen = ledger.getGen();
		// The new gen is saved in origNewGen because the reload creates a new ledger;
		// doLoadExistingOrder restores it.
		origNewGen = ledger.getNewGen();
		// clear out the ledger and ledger_gen for reloading
		ledger.unlock();
		ledger_gen = null;
		ledger = null;
		// reload the order
		doLoadExistingOrder(oid, gen);

		// The order is registered again after the reload.
		OrderEntryMonitor.getInstance().register(ledger);

	}

	/**
	 * On sales screens the current gen qualifies when the order is direct, or when the gen has a
	 * direct gen in the cross reference and its item field reads "DIRECT", in which case that
	 * direct gen is sent. Purchase screens always go ahead; others get a warning.
	 */
	private void doJohnstonePODirectTrans()
	{
		int jsSalesGen = ledger.getGen();
		boolean isDirectEitherGen = false;
		if (init_mode.equals("S"))
		{
			if (ledger.isDirectSales())
			{
				isDirectEitherGen = true;
			}
			else
			{
				// gen that is passed in must have a corresponding direct gen to be processed
				String gid = ledger.getField(Ledger.GEN_ID, jsSalesGen);
				// The position of the current gen ID in the direct gen cross reference gives the
				// direct gen; 0 means none.
				int dGen = Tools.locate(gid, ledger.getAllGensField(Ledger.DIRECT_GID_XREF), 1, 0);
				if (dGen > 0)
				{
					if (ledger.getField(Ledger.ITEMS_ON_GEN, jsSalesGen).equals("DIRECT"))
					{
						isDirectEitherGen = true;
						jsSalesGen = dGen;
					}
				}
			}
		}

		if (!isDirectEitherGen && !(init_mode.equals("P")))
		{
			EclipseOptionPane.showErrorMessage("showErrorMsg", this, "Warning!!! Sales Order is not a Direct!!", getTitle());
		}
		else
		{
			JohnstonePOTransmit jsTrans;
			jsTrans = new JohnstonePOTransmit(ledger.getID(), jsSalesGen, ledger.getField(Ledger.STOCK_BRANCH), ledger);
			EclipseWindowController.showDialog(this, jsTrans, true);
			order_entry.setPossiblePriceChanged(true);
			displayLedger();

		}

	}

	private void doJohnstoneSetWarranty()
	{
		int ans = EclipseOptionPane.showConfirmDialog("jsConfirmDialog", this, "OK to Update PO on Warranty?");
		// Only an OK answer continues; the server call gets the order ID and the ledger gen
		// object, and errors are shown and logged.
		if (ans != EclipseOptionPane.OK_OPTION)
		{
			return;
		}
		try
		{
			OESubroutine subr = new OESubroutine(ledger, "JS.PO.UPD.WARRANTY", 3);
			subr.setArg(0, ledger.getID());
			subr.setArg(1, ledger_gen);
			subr.call();
			displayLedger(true);
		}
		catch (Exception e)
		{
			String msg = "Error encountered while calling JS.PO.UPD.WARRANTY.";
			EclipseOptionPane.showErrorMessage("jsSetWarrantyError", this, msg);
			LOGGER.error(msg, e);
		}
	}

	public boolean getPossiblePriceChanged()
	{
		return possiblePriceChanged;
	}

	public void setPossiblePriceChanged(boolean changed)
	{
		possiblePriceChanged = changed;

	}

	/**
	 * Passes an empty ship branch to the full overload.
	 */
	private void doLoadNewOrder(String mode, String price_br, String recv_br, String bt_cn, String st_cn, String gl_source, String req_date, String ship_date, String ord_id, String orderBy,
			boolean postentry)
	{

		doLoadNewOrder(mode, price_br, recv_br, "", bt_cn, st_cn, gl_source, req_date, ship_date, ord_id, orderBy, postentry);

	}

	/**
	 * Creates a new order and loads it; the bid flag comes from newOrderValue when present. When
	 * creation fails the initial dialog opens, and if it loaded an order ledger_gen is set again
	 * and the rest of this method continues with it.
	 */
	private void doLoadNewOrder(String mode, String price_br, String recv_br, String ship_br, String bt_cn, String st_cn, String gl_source, String req_date, String ship_date, String ord_id,
			String orderBy, boolean postentry)
	{
		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("loading new order: " + this);
		}

		boolean isBid = false;
		if (newOrderValue != null)
		{
			isBid = newOrderValue.isBid();
		}

		boolean open_init = false;

		ledger_gen = LedgerGen.createNewOrder(this, mode, price_br, recv_br, ship_br, bt_cn, st_cn, gl_source, req_date, ship_date, null, ord_id, orderBy, postentry, isBid, body_panel
				.isDisplayingProductImage());
		if (ledger_gen == null)
		{
			open_init = true;
		}

		if (open_init)
		{
			openInitialDialog(false);
		}

		if (ledger_gen == null)
		{
			return;
		}

		ledger = ledger_gen.getLedger();
		// Ship-via settings are checked, and a new order is always editable.
		OrderTools.checkShipViaSettings(ledger, order_entry, true);

		ledger.addChangeListener(this);
		setViewOnly(false);

		orderLoaded();

		body_panel.initalizeCOE();

		displayLedger();

		if (LOGGER.isDebugEnabled())
		{
			LOGGER.debug("order loaded: " + this);
		}

	}

	/**
	 * Calls setGen directly with force_gen_set true, so the gen is reloaded even when already
	 * current; new_receipt is passed as ignore_ap_messages.
	 */
	private void doSetGenOnThread(int new_gen, boolean redisplay_tabs, boolean new_receipt)
	{
		setGen(new_gen, redisplay_tabs, new_receipt, true);
	}

	private void doSTPanelTask()
	{
		fireActionEvent("Change Entity");
	}

	private void doSendMessage()
	{
		closingNotification();
	}

	private void doReleasePayables()
	{
		if (ledger_gen != null)
		{
			ledger_gen.releasePayables(this, ledger.getGen());
		}
	}

	/**
	 * The server answers "1" for an order that still counts as new, making hasPrinted false; any
	 * other answer sets it true. A failed call leaves the flag unchanged and shows an error
	 * dialog.
	 */
	private void doCheckNewOrder()
	{
		EclipseSubroutine subr = new EclipseSubroutine("OE.IS.NEW.ORDER", 2);
		subr.setArg(0, ledger.getID());
		try
		{
			subr.call();
			String check = subr.getArg(1);
			setHasPrinted(!check.equals("1"));
		}
		catch (SessionException e)
		{
			String msg = "Error encountered while calling OE.IS.NEW.ORDER.";
			String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
			LOGGER.error(msg, e, addlInfo);
		}
		displayStatusBar();
	}

	public OEBody getOEBody()
	{
		return body_panel;
	}

	public HeaderTotalsContainer getOEHeader()
	{
		return header_panel;
	}

	public Entity getStEntity()
	{
		return orderEntities.getSTCus();
	}

	/*
	 * Fires the order entry relog event when terminal relog is on, the screen is editable, and either any status or a pick-up-now gen allows it.
	 */
	private void relogUser(boolean isPickUpNow)
	{
		if (Tools.uniBoolean(TTYData.getField(3)) & !view_only)
		{
			boolean ignoreOrderStatus = Tools.uniBoolean(Tools.readControlRecord("TERMINAL.RELOG.ANY.STATUS"));

			if (ignoreOrderStatus || isPickUpNow)
			{
				AutoRelogManager.getInstance().fireOrderEntryRelogEvent(this);
			}
		}
	}

	/**
	 * Sends the body's OE variables for index 0 to the server; failures are only logged.
	 */
	protected void shipRelatedItemsTogether()
	{
		OESubroutine sub = new OESubroutine(getLedger(), "OE.SHIP.RELATED.ITEMS", 1);
		sub.setArg(0, getOEBody().getOEVars(0));
		try
		{
			sub.call();
		}
		catch (Exception ex)
		{
			LOGGER.error("Unable to ship related item together", ex);
		}

	}

	/**
	 * Returns flag indicating if multiple lines were added to an order during use of the form of order entry that supports multiple line item adds at once.
	 * 
	 * @return <code>true</code>, if multiple lines are added; otherwise <code>false</code>.
	 */
	public boolean isMultipleLinesAdded()
	{
		return multipleLinesAdded;
	}

	/**
	 * Set the flag indicating if multiple lines were added to an order during use of the form of order entry that supports multiple line item adds at once.
	 * 
	 * @param multipleLinesAdded
	 *        true if multiple lines are added
	 */
	public void setMultipleLinesAdded(boolean multipleLinesAdded)
	{
		this.multipleLinesAdded = multipleLinesAdded;
	}

	/**
	 * True when any gen of the loaded order has status "P"; used for relogging after close and for
	 * the next initial dialog.
	 */
	private void setIsPickUpNow()
	{
		boolean foundPickUpNow = false;
		if (ledger != null)
		{
			EDynArray statuses = ledger.getAllGensEField(Ledger.ORDER_STATUS);

			int ct = statuses.dcount(1);

			String currentStatus = "";

			for (int i = 0; i < ct; i++)
			{
				currentStatus = statuses.toString(1, i + 1);

				if (currentStatus.equals("P"))
				{
					foundPickUpNow = true;
					break;
				}

			}
		}
		isPickUpNow = foundPickUpNow;

	}

	public boolean isCopyOrder()
	{
		return isCopyOrder;
	}

	public void setCopyOrder(boolean isCopyOrder)
	{
		this.isCopyOrder = isCopyOrder;
	}

	/**
	 * Enable "Export Only" field in the Header screen.
	 */
	public void setExportOnlyEnabled()
	{
		if (header_panel.getPanel() != null && header_panel.getPanel() instanceof SOEHeader)
		{
			SOEHeader header = (SOEHeader) header_panel.getPanel();
			header.setExportOnlyEnabled();
		}
	}

	/**
	 * Used in the debug log lines of this class.
	 */
	public String toString()
	{
		StringBuilder sb = new StringBuilder(128);
		sb.append(this.getClass().getName() + "( " + System.identityHashCode(this) + " ): ");
		sb.append("init oid( " + init_oid + " )");
		sb.append(", init gen( " + init_gen + " )");
		sb.append(", init mode( " + init_mode + " )");
		sb.append(", activate triggers( " + activate_triggers + " )");
		sb.append(", ledger( " + Ledger.toString(ledger) + " )");
		sb.append(", ledger gen( " + ledger_gen + " )");
		return sb.toString();
	}

	/**
	 * Only the Detail Scheduling tab has a table ID here; every other tab returns "".
	 */
	public String getTableID(EclipseTable table)
	{
		if (tab_panel.getSelectedComponent().equals(schedule_panel))
		{
			return "detailedSchedTable";
		}
		return "";
	}

	public void setWarehouseInProcess(boolean warehouseInProcess)
	{
		this.warehouseInProcess = warehouseInProcess;
	}

	public boolean isWarehouseInProcess()
	{
		return warehouseInProcess;
	}

	/**
	 * Returns -1 on cancel, the new gen when one was made, or 0 when the dialog finished without a
	 * gen. A new gen restores the initial view-only state, is loaded by force, and then goes
	 * through doSwitchEditMode.
	 */
	public int createNewGeneration(boolean redisplay_tabs, boolean new_receipt)
	{
		OECreateNewShipDate dialog = new OECreateNewShipDate(ledger, new_receipt);
		int result = Tools.uniInt(EclipseWindowController.showDialog(this, dialog, true));
		if (result == 0)
		{ // cancel
			return -1;
		}

		int new_gen = dialog.getNewGen();
		if (new_gen != 0)
		{ // new generation created
			ledger_gen.getLedger().setViewOnly(init_view_only);
			doSetGenOnThread(new_gen, redisplay_tabs, false);
			doSwitchEditMode();
		}
		return new_gen;
	}

	/**
	 * Arguments 1 to 3 carry the order, gen and line IDs, and argument 0 returns the text; a gen
	 * of 0 or less is sent as "", and a failed call returns "".
	 */
	public static String getOrderAndLineDescription(String oid, int gen, EDynArray ldids)
	{
		String description = "";

		EclipseSubroutine subr = new EclipseSubroutine("OE.GET.ORDER.LINE.DESC", 4);
		subr.setArg(1, oid);
		subr.setArg(2, gen <= 0 ? "" : gen);
		subr.setArg(3, ldids);

		try
		{
			subr.call();
			return subr.getArg(0);
		}
		catch (SessionException ex)
		{
			LOGGER.error("Unable to get order / line item description", ex);

			return description;
		}
	}

	public boolean getOldTotalAuthStatus()
	{
		return old_total_auth_status;
	}

	public void setOldTotalAuthStatus(boolean old_total_auth_status)
	{
		this.old_total_auth_status = old_total_auth_status;
	}

	public EDynArray getOldTotalGidPOCosts()
	{
		return old_total_gid_po_costs;
	}

	public void setOldTotalGidPOCosts(EDynArray value)
	{
		old_total_gid_po_costs = new EDynArray(value);
	}

	// Session ID of the remote Collaborative Order Entry session

	private String coe_remote_session_id = "";

	/**
	 * Shows bill-to and ship-to addresses; its state is stored in the ENTITIES.STATE setting.
	 */
	private OrderEntitiesPanel orderEntities;

	private OEBody body_panel;

	private HeaderTotalsContainer header_panel;

	private HeaderTotalsContainer totals_panel;

	private OEStatus status_panel;

	private DetailScheduling schedule_panel;

	/**
	 * Always created by initOrderSummaryPane, but placed in the layout only when its mode is
	 * allowed.
	 */
	private OESummaryPane order_summary_panel;

	private EclipseTabbedPane tab_panel;

	private OEStatusBar oe_status_bar;

	private EMenuItem switch_mode_menu;

	private EMenuItem coeOpenBrowser;

	private ECheckBoxMenuItem coeRemoteMenu;

	private EMenuItem coeLinkMenu;

	/**
	 * Created on first use and reused for every later order.
	 */
	private InitialOrderDialog init_order_dialog;

	/**
	 * Forces a visit to the Status tab on close even when nothing changed.
	 */
	private boolean force_status_tab_onexit = false;

	private boolean promptForLocation = true;

	/**
	 * Recomputed by setIsPickUpNow at the start of each windowCloseAllowed.
	 */
	private boolean isPickUpNow = false;

	/**
	 * View-only state that gen switches and new gens fall back to; set at construction, after each
	 * recall and by doSwitchEditMode.
	 */
	private boolean init_view_only;

	/**
	 * While true, the next quantity change on an existing order asks first.
	 */
	private boolean qo_warning_required;

	/**
	 * "gen~status" recorded by closeBody before the body is closed.
	 */
	private String genStatusBeforeLeavingBody = "";

	/**
	 * Always this screen; it is assigned once here and never changed.
	 */
	private OrderEntry order_entry = this;

	private ArrayList<EclipseCustomizableComponent> customRefreshComponents = new ArrayList<EclipseCustomizableComponent>();

	/**
	 * Read by getGLSources; never null after that call.
	 */
	private EDynArray gl_sources;

	/**
	 * Non-null only for screens built from a NewInitialOrderValue.
	 */
	private NewInitialOrderValue newOrderValue = null;

	/**
	 * Reentrancy guards, changed only under GENERAL_LOCK_OBJECT.
	 */
	private volatile boolean insideNextOrderImpl = false;

	private volatile boolean insideWindowCloseAllowed = false;

	private final Object GENERAL_LOCK_OBJECT = new Object();

	/**
	 * Set after a successful delete and read through isDeleted.
	 */
	private boolean order_deleted = false;

	private boolean redisplayAllLineItemNeeded;

	private boolean oeScheduleUpdated = false;

	/**
	 * Decides in closeOK and deleteOrder whether an untouched new order may be deleted.
	 */
	private boolean hasPrinted = false;

	private boolean possiblePriceChanged = false;

	/**
	 * Applied to each loaded ledger by orderLoaded.
	 */
	private boolean activate_triggers;

	private boolean multipleLinesAdded = false;

	/**
	 * Passed to each recalled ledger by doLoadExistingOrder.
	 */
	private boolean isCopyOrder = false;

	/**
	 * Handed to the sales totals panel when it is created.
	 */
	private String openMenuItem = "";

	/**
	 * Reminder IDs already shown once; shouldShowReminder adds to it.
	 */
	private EDynArray noReDisplayRems = new EDynArray();

	private EDynArray requestToReadRems = new EDynArray();

	/**
	 * -1 means no saved new gen.
	 */
	private int origNewGen = -1;

	private EDynArray old_total_gid_po_costs = new EDynArray(); // gid~amt

	private boolean old_total_auth_status = true;

	private boolean js_site; // does not change once set at creation

	/**
	 * Passed to LedgerGen.recallOrder.
	 */
	private boolean newDTSPurchaseOrder;

	/**
	 * Passed to OrderTools.getPOLevelAuthForAction by checkTotalAmount; closeOK uses ACTION_CLOSE.
	 */
	public static enum EnumPOLevelAuthActions
	{
		ACTION_CREATE("create"), ACTION_CLOSE("close"), ACTION_PRINT("print");

		private final String action;

		EnumPOLevelAuthActions(String action)
		{
			this.action = action;
		}

		public String getAction()
		{
			return action;
		}
	}

	private DfltViewType viewType;

	/**
	 * Set after each recall; while true, only the Header tab stays editable.
	 */
	private boolean warehouseInProcess;

	// Holds either the header or the totals panel of the order, swapped by order mode and status
	public class HeaderTotalsContainer extends TabPanel
	{

		/**
		 * The panel currently shown; it starts as the constructor's panel and displayInformation
		 * swaps it for sales and purchase orders.
		 */
		private OETabPanel panel;

		/**
		 * Each typed field caches a panel created for this container; is_header decides whether
		 * header or totals panels are created.
		 */
		private SOEHeader soe_header_panel;

		private POEHeader poe_header_panel;

		private SOETotals soe_totals_panel;

		private POETotals poe_totals_panel;

		private TOEHeader toe_header_panel;

		private TOETotals toe_totals_panel;

		private boolean is_header;

		/**
		 * Accepts only the six sales, purchase and transfer header or totals types; anything else
		 * throws IllegalArgumentException.
		 */
		public HeaderTotalsContainer(OETabPanel header_or_totals)
		{
			super(OrderEntry.this);
			setLayout(new BorderLayout());
			if (header_or_totals instanceof SOEHeader)
			{
				is_header = true;
				soe_header_panel = (SOEHeader) header_or_totals;
			}
			else if (header_or_totals instanceof POEHeader)
			{
				is_header = true;
				poe_header_panel = (POEHeader) header_or_totals;
			}
			else if (header_or_totals instanceof SOETotals)
			{
				is_header = false;
				soe_totals_panel = (SOETotals) header_or_totals;
			}
			else if (header_or_totals instanceof POETotals)
			{
				is_header = false;
				poe_totals_panel = (POETotals) header_or_totals;
			}
			else if (header_or_totals instanceof TOETotals)
			{
				is_header = false;
				toe_totals_panel = (TOETotals) header_or_totals;
			}
			else if (header_or_totals instanceof TOEHeader)
			{
				is_header = true;
				toe_header_panel = (TOEHeader) header_or_totals;
			}
			else
			{
				throw new IllegalArgumentException("Not a OEHeader or OETotals");
			}
			panel = header_or_totals;
			add(panel, BorderLayout.CENTER);
		}

		/**
		 * Calls windowCloseAllowed on every cached panel and ignores the results.
		 */
		public void closeHeaderChildWindows()
		{
			if (soe_header_panel != null)
			{
				soe_header_panel.windowCloseAllowed();
			}
			if (poe_header_panel != null)
			{
				poe_header_panel.windowCloseAllowed();
			}
			if (soe_totals_panel != null)
			{
				soe_totals_panel.windowCloseAllowed();
			}
			if (poe_totals_panel != null)
			{
				poe_totals_panel.windowCloseAllowed();
			}
			if (toe_header_panel != null)
			{
				toe_header_panel.windowCloseAllowed();
			}
			if (toe_totals_panel != null)
			{
				toe_totals_panel.windowCloseAllowed();
			}
		}

		/**
		 * Notifies every cached panel; panels created later receive orderLoaded when
		 * getPanelByStatus builds them.
		 */
		public void orderLoaded(LedgerGen ledger_gen)
		{
			if (soe_header_panel != null)
			{
				soe_header_panel.orderLoaded(ledger_gen);
			}

			if (poe_header_panel != null)
			{
				poe_header_panel.orderLoaded(ledger_gen);
			}

			if (soe_totals_panel != null)
			{
				soe_totals_panel.orderLoaded(ledger_gen);
			}

			if (poe_totals_panel != null)
			{
				poe_totals_panel.orderLoaded(ledger_gen);
			}

			if (toe_header_panel != null)
			{
				toe_header_panel.orderLoaded(ledger_gen);
			}

			if (toe_totals_panel != null)
			{
				toe_totals_panel.orderLoaded(ledger_gen);
			}
		}

		public void orderUpdated()
		{
			if (soe_header_panel != null)
			{
				soe_header_panel.orderUpdated();
			}

			if (poe_header_panel != null)
			{
				poe_header_panel.orderUpdated();
			}

			if (soe_totals_panel != null)
			{
				soe_totals_panel.orderUpdated();
			}

			if (poe_totals_panel != null)
			{
				poe_totals_panel.orderUpdated();
			}

			if (toe_header_panel != null)
			{
				toe_header_panel.orderUpdated();
			}

			if (toe_totals_panel != null)
			{
				toe_totals_panel.orderUpdated();
			}
		}

		public void displayInformation() // picks the header or totals panel that fits the order status
		{
			if (ledger != null && (ledger.getMode().equals("S") || ledger.getMode().equals("P")))
			{
				// The panel is chosen again on every display, so a status change between gens can
				// switch a sales order's header to the purchase header.
				panel = getPanelByStatus(ledger.getField(Ledger.ORDER_STATUS));
				OEHeader header = null;
				if (panel instanceof POEHeader)
				{
					POEHeader poeHeader = (POEHeader) panel;
					poeHeader.disableUnauthorizedFields();
					header = poeHeader;
				}
				else if (panel instanceof SOEHeader)
				{
					SOEHeader soeHeader = (SOEHeader) panel;
					soeHeader.disableUnauthorizedFields(); // to properly disable customer id field.
					header = soeHeader;
				}
				// swap in the panel when it is not yet a child of this container
				if (panel.getParent() == null)
				{
					// removeAll detaches the previous panel, so its parent becomes null and it is
					// added back when its status comes back.
					removeAll();
					if (panel instanceof OEHeader)
					{
						add(header, BorderLayout.CENTER);
					}
					else
					{
						add(panel, BorderLayout.CENTER);
					}
				}
			}
			// Menus are refreshed and the shown panel redisplayed on every call, even when no swap
			// happened.
			OrderEntry.this.fireMenuChangeEvent(); // ContentPane Level
			panel.displayInformation();
		}

		private OETabPanel getPanelByStatus(String order_status)
		{
			return getPanelByStatus(order_status, "");
		}

		/**
		 * Purchase orders, and sales orders with status "Y", use purchase panels; other sales
		 * orders use sales panels. Each is created once, loaded with the current ledger gen and
		 * cached. Example: a sales gen with status "Y" in the header container returns the
		 * purchase header.
		 */
		private OETabPanel getPanelByStatus(String order_status, String openMenuItem)
		{
			if (init_mode.equals("T"))
			{
				toe_header_panel = new TOEHeader(OrderEntry.this);
				toe_header_panel.orderLoaded(OrderEntry.this.getLedgerGen());
				return toe_header_panel;
			}

			if (ledger.getMode().equals("P"))
			{
				if (is_header)
				{
					if (poe_header_panel == null)
					{
						poe_header_panel = new POEHeader(OrderEntry.this);
						poe_header_panel.orderLoaded(OrderEntry.this.getLedgerGen());
					}
					return poe_header_panel;
				}
				else
				{
					if (poe_totals_panel == null)
					{
						poe_totals_panel = new POETotals(OrderEntry.this);
						poe_totals_panel.orderLoaded(OrderEntry.this.getLedgerGen());
					}
					return poe_totals_panel;
				}
			}
			// a sales order with status Y uses the purchase panels
			if (order_status.equals("Y"))
			{
				if (is_header)
				{
					if (poe_header_panel == null)
					{
						poe_header_panel = new POEHeader(OrderEntry.this);
						poe_header_panel.orderLoaded(OrderEntry.this.getLedgerGen());
					}
					return poe_header_panel;
				}
				else
				{
					if (poe_totals_panel == null)
					{
						poe_totals_panel = new POETotals(OrderEntry.this);
						poe_totals_panel.orderLoaded(OrderEntry.this.getLedgerGen());
					}
					return poe_totals_panel;
				}
			}
			else
			{
				if (is_header)
				{
					if (soe_header_panel == null)
					{
						soe_header_panel = new SOEHeader(OrderEntry.this, gl_sources);
						soe_header_panel.orderLoaded(OrderEntry.this.getLedgerGen());
					}
					return soe_header_panel;
				}
				else
				{
					if (soe_totals_panel == null)
					{
						soe_totals_panel = new SOETotals(OrderEntry.this, openMenuItem);
						soe_totals_panel.orderLoaded(OrderEntry.this.getLedgerGen());
					}
					return soe_totals_panel;
				}
			}
		}

		/**
		 * Checks only the panel currently shown.
		 */
		protected boolean checkRequiredFieldsByRule()
		{
			return panel.checkRequiredFieldsByRule();
		}

		// the methods below forward to the wrapped panel

		public boolean hasExternalMenus()
		{
			return panel.hasExternalMenus();
		}

		public java.awt.Component[] getExternalMenus()
		{
			return panel.getExternalMenus();
		}

		public boolean isLeavingTabAllowed()
		{
			return panel.isLeavingTabAllowed();
		}

		public boolean windowCloseAllowed()
		{
			return panel.windowCloseAllowed();
		}

		public TabPanel getPanel()
		{
			return panel;
		}

	}

	/**
	 * Status bar under the tabs showing order number, status and labels for order flags; display
	 * fills it from a ledger gen and clearAllData empties it between orders.
	 */
	public class OEStatusBar extends EclipseStatusBar
	{
		private ELabel order_label;

		private ELabel status_label;

		private ELabel credit_msg_label;

		private ELabel new_order_label;

		private ELabel advDeliv_label;

		private ELabel delivSched_label;

		private ELabel lot_label;

		private ELabel bid_pricing_label;

		private ELabel progrss_bill;

		private ELabel avalara_label;

		private ELabel consignment_label;

		private ELabel currency_label;

		private ELabel coeLabel;

		private ELabel eliteExtra_label;

		/**
		 * Suffix "(HOLD)" or "(REL)" added to lot texts, or "" when the gen has no lot line.
		 */
		private String hold_status;

		private String price_expired_dt;

		/**
		 * Text shown when the credit label is clicked; setCreditSettingsText turns null into "".
		 */
		private String credit_settings_msg = "";

		private String ava_msg;

		/**
		 * Labels are added left to right in the order below; the vendor freight label appears only
		 * on purchase screens, the tracking label only when add-on 114 is enabled, and the COE
		 * label only on sales screens with COE authority.
		 */
		public OEStatusBar()
		{
			order_label = new ELabel("order_id", "");
			status_label = new ELabel("status");
			credit_msg_label = new ELabel("credit_message");
			advDeliv_label = new ELabel("advance_delivery");
			eliteExtra_label = new ELabel("elite_xtra");
			eliteExtra_label.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					// Only a single left click acts; an empty tracking URL is ignored, and a
					// failure to open the browser is shown and logged.
					if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1)
					{
						String url = ledger.getEField(Ledger.ELITE_EXTRA_TRACKING_URL).toString();
						if (!url.isEmpty())
						{
							URI address = URI.create(url);
							try
							{
								Desktop.getDesktop().browse(address);
							}
							catch (IOException ex)
							{
								String message = "Unable to open website : " + url;
								EclipseOptionPane.showErrorMessage("web_error", order_entry, "Unable to open website : " + url);
								LOGGER.error(message, ex);
							}
						}
					}
				}
			});
			delivSched_label = new ELabel("delivery_scheduled");

			venpreFreightAmt_label = new ELabel("venpreFreightAmt");

			credit_msg_label.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1)
					{
						ShowCreditSettings();
					}
				}
			});

			order_label.setCopyToClipboardText("Order ID");
			new_order_label = new ELabel("new order");
			lot_label = new ELabel("lot");
			bid_pricing_label = new ELabel("bid_pricing");
			consignment_label = new ELabel("consignment");
			currency_label = new ELabel("currency");
			progrss_bill = new ELabel("progress billing");
			avalara_label = new ELabel("avalara error");
			avalara_label.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 1)
					{
						ShowAvalaraError();
					}
				}
			});

			avalara_label.setForeground(Color.red);
			avalara_label.setLabelUnderline(true);
			avalara_label.setHorizontalTextPosition(SwingConstants.LEFT);
			coeLabel = new ELabel("cfoe_label");
			progrss_bill.setForeground(Color.red);
			lot_label.setForeground(Color.red);
			bid_pricing_label.setForeground(Color.red);
			credit_msg_label.setForeground(Color.red);
			credit_msg_label.setLabelUnderline(true);
			credit_msg_label.setHorizontalTextPosition(SwingConstants.LEFT);
			consignment_label.setForeground(Color.red);
			currency_label.setForeground(Color.red);
			advDeliv_label.setForeground(Color.red);
			eliteExtra_label.setForeground(Color.red);
			delivSched_label.setForeground(Color.red);
			venpreFreightAmt_label.setForeground(Color.red);

			// The third argument of add is passed with each label; lot and consignment labels also
			// get a fourth value of 0.5.
			add("Order # :   ", order_label, 18);
			add("Status :    ", status_label, 8);
			if ("P".equals(init_mode))
			{
				add("", venpreFreightAmt_label, 8);
			}
			add("", credit_msg_label, 15);
			add("", avalara_label, 10);
			add("", progrss_bill, 10);
			add("", OrderEntry.this.getViewOnlyLabel(), 8);
			add("", new_order_label, 8);
			add("", advDeliv_label, 15);
			add("", delivSched_label, 15);
			add("", lot_label, 7, 0.5);
			add("", consignment_label, 9, 0.5);
			add("", currency_label, 7);
			if (AddOnProducts.isAddOnEnabled(114))
			{
				add("", eliteExtra_label, 15);
			}
			if (("S".equals(init_mode)) && (COEManager.isCOEAuthorized()))
			{
				add("", coeLabel, 15);
			}
			add("", bid_pricing_label, 30);

		}

		/**
		 * Shows the stored tax error message; an empty message shows nothing.
		 */
		private void ShowAvalaraError()
		{
			if (!ava_msg.equals(""))
			{
				OrderEntry.this.showMessage(ava_msg);
			}
		}

		/**
		 * Shows the stored credit settings message; an empty message shows nothing.
		 */
		private void ShowCreditSettings()
		{
			if (!credit_settings_msg.equals(""))
			{
				OrderEntry.this.showMessage(credit_settings_msg);
			}
		}

		public void setOrderText(String value)
		{
			order_label.setText(value);
		}

		public void setAdvDeliveryText()
		{
			advDeliv_label.setText("Advance Delivery");
		}

		public void clearAdvDeliveryText()
		{
			advDeliv_label.setText("");
		}

		// Elite Extra
		public void setEliteExtraText()
		{
			eliteExtra_label.setText("Elite Extra");
		}

		public void clearEliteExtraText()
		{
			eliteExtra_label.setText("");
		}

		public void setDeliverySchedText()
		{
			delivSched_label.setText("Delivery Scheduled");
		}

		public void clearDeliverySchedText()
		{
			delivSched_label.setText("");
		}

		public void setStatusText(String value)
		{
			status_label.setText(value);
		}

		public void setVenPreFreightAmt(String value)
		{
			venpreFreightAmt_label.setText(value);
		}

		public void setCreditMessageText(String value)
		{
			credit_msg_label.setText(value);

			// && binds tighter than ||: the icon is cleared for an empty text, or for "Paid By
			// Credit Card" when no settings message is stored. display sets this text before the
			// settings message, so the decision uses the settings message from the previous
			// display.
			if (value.equals("") || value.equals("Paid By Credit Card") && credit_settings_msg.equals(""))
			{
				credit_msg_label.setIcon(null);
			}
			else
			{
				credit_msg_label.setIcon(ImageLoader.getImageIcon("exclaim_yield_transparent.png"));

				credit_msg_label.setToolTipText("Click to display reasons");
			}
		}

		/**
		 * null is stored as "", and the text is shown when the tax label is clicked.
		 */
		public void setAvalaraMessageText(String value)
		{
			if (value == null)
			{
				value = "";
			}
			ava_msg = value;
		}

		public void setProgressBillingMessageText(String value)
		{
			progrss_bill.setText(value);
		}

		public void setCreditSettingsText(String value)
		{
			if (value == null)
			{
				value = "";
			}
			credit_settings_msg = value;
		}

		public void setNewOrderText(String value)
		{
			new_order_label.setText(value);
		}

		public void setLotText(String value)
		{
			lot_label.setText(value);
		}

		public void setBidPricingText(String value)
		{
			bid_pricing_label.setText(value);
		}

		public void setCurrencyText(String value)
		{
			currency_label.setText(value);
		}

		public void setAvalaraText(String value)
		{
			avalara_label.setText(value);
		}

		public void display(Ledger ledger)
		{
			display(ledger, ledger.getGen());
		}

		private ELabel venpreFreightAmt_label;

		public void setConsignmentText(String consignment_text)
		{
			consignment_label.setText(consignment_text);
		}

		public void setOrderSharingCOE()
		{
			setOrderSharingCOEImpl(true);
		}

		public void setOrderNotSharingCOE()
		{
			setOrderSharingCOEImpl(false);
		}

		private void setOrderSharingCOEImpl(boolean sharing)
		{
			if (sharing)
			{
				coeLabel.setForeground(COEManager.getSharingColorSwing());
				coeLabel.setText("COE Sharing");
			}
			else if (COEManager.isCOEActive())
			{
				coeLabel.setForeground(COEManager.getNotSharingColorSwing());
				coeLabel.setText("COE Not Sharing");
			}
			else
			{
				coeLabel.setText("");
			}
		}

		/**
		 * Fills every label for the given gen. The consignment text comes from gen 1's consign
		 * flag, checked in order with the first match winning; the pass-through flag is tested
		 * after "P" and before "L". The order label shows the AR ID once the gen has an invoice
		 * ID.
		 */
		public void display(Ledger ledger, int gen)
		{
			// Display the ledger information

			String status = ledger.getField(Ledger.ORDER_STATUS, gen);
			String consign_flag = ledger.getField(Ledger.CONSIGN_FLAG, 1);
			String consign_text = "";
			if (consign_flag.equals("B"))
			{
				consign_text = "Consignment Billing";
			}
			else if (consign_flag.equals("S"))
			{
				consign_text = "Consignment Transfer";
			}
			else if (consign_flag.equals("R"))
			{
				consign_text = "Consignment Shipment";
			}
			else if (consign_flag.equals("W"))
			{
				consign_text = "Direct Through Stock Order";
			}
			else if (consign_flag.equals("H"))
			{
				// Order IDs starting with "T" get the transfer wording.
				if (ledger.getID().startsWith("T"))
				{
					consign_text = "Direct Through Stock Transfer";
				}
				else
				{
					consign_text = "Direct Through Stock Shipment";
				}
			}
			else if (consign_flag.equals("P"))
			{
				consign_text = "Direct Through Stock";
			}
			else if (Tools.uniBoolean(ledger.getField(Ledger.PTD_FLAG, gen)))
			{
				consign_text = "Pass Through Direct";
			}
			else if (consign_flag.equals("L"))
			{
				consign_text = "Central Purchase Order";
				if (ledger.getID().startsWith("T"))
				{
					consign_text += ": " + ledger.getField(Ledger.LINK_FLAG, 2);
				}
				else
				{
					// show the drop point branch when there is one
					String drop_point = ledger.getField(Ledger.DROP_POINT, gen);
					if (!drop_point.isEmpty())
					{
						consign_text += " Drop Point Branch : " + drop_point;
					}
				}
			}
			else if (ledger.getField(Ledger.CENTRAL_PO, 1, 1).toString().equals("1"))
			{
				consign_text = "Central Purchase Order";
				// show the drop point branch when there is one
				String drop_point = ledger.getField(Ledger.DROP_POINT, gen);
				if (!drop_point.isEmpty())
				{
					consign_text += " Drop Point Branch : " + drop_point;
				}
			}

			setConsignmentText(consign_text);

			// The AR ID replaces the order ID only when the gen's invoice ID is set.
			if (ledger.getEField(Ledger.INVOICE_ID, gen).toBoolean(1, 1))
			{
				setOrderText(ledger.getARID(gen));
			}
			else
			{
				setOrderText(ledger.getID());
			}

			if (Tools.uniBoolean(ledger.getField(Ledger.ADVANCE_DELIVERY, gen)))
			{
				setAdvDeliveryText();
			}
			else
			{
				clearAdvDeliveryText();
			}

			// Elite Extra
			if (Tools.uniBoolean(ledger.getField(Ledger.ELITE_EXTRA_FLAG, gen)))
			{
				setEliteExtraText();
			}
			else
			{
				clearEliteExtraText();
			}

			// Delivery Scheduling
			if (Tools.uniBoolean(ledger.getField(Ledger.SCHEDULE_EVENT, gen)))
			{
				setDeliverySchedText();
			}
			else
			{
				clearDeliverySchedText();
			}

			setStatusText(status);

			String mode = ledger.getMode();

			// load the vendor prepaid freight amount for purchase orders
			if (mode.equals("P"))
			{
				String payToId = ledger.getEField(Ledger.REMIT_TO_ENTITY, gen).toString();
				String shipFromId = ledger.getEField(Ledger.SHIP_FROM_ENTITY, gen).toString();
				loadPreFrieghtAmt(payToId, shipFromId);
			}
			// Only new orders show "New Order".
			setNewOrderText(ledger.isNewItem() ? "New Order" : "");

			if (ledger_gen != null)
			{
				setCreditMessageText(ledger_gen.getCreditMessage());
				setCreditSettingsText(ledger_gen.getCreditSettingsMessage());
			}

			// Tax errors are looked up only for a gen with an ID.
			String gen_id = ledger.getEField(Ledger.GEN_ID, gen).toString();

			if (!gen_id.equals(""))
			{
				// The key is the order ID plus the gen ID padded to four digits, for example order
				// "S100" with gen ID "7" gives "S100.0007"; repeating the last key uses the cached
				// errors.
				String gid = String.format("%04d", Integer.parseInt(gen_id));
				String oid = ledger.getEField(Ledger.ECLIPSE_OID, 1).toString();
				String ava_err_id = oid + "." + gid;
				String order_mode = ledger.getMode();
				EDynArray rec;
				if (ava_err_id.equals(lastCheckedAvalaraErrorId))
				{
					rec = AvalaraErrorManager.getCachedErrorsFor(ava_err_id);
				}
				else
				{
					rec = AvalaraErrorManager.getErrorsFor(ava_err_id);
					lastCheckedAvalaraErrorId = ava_err_id;
				}

				if (rec == null)
				{
					setAvalaraText("");
					status_panel.setAvalaraError(false);
				}
				else
				{
					setAvalaraText("Avalara Error");

					setAvalaraMessageText(rec.get(7).toString());

					// On an invoiced sales order the Status panel is flagged only when option 19
					// of the AVALARA.OPTIONS control record is true.
					if (order_mode.equals("S") && ledger.getField(Ledger.ORDER_STATUS).equals("I"))
					{
						boolean avalaraPrintFlag = (Tools.readRecord("CONTROL", "AVALARA.OPTIONS")).get(19).toBoolean();
						if (avalaraPrintFlag)
						{
							status_panel.setAvalaraError(true);
						}
					}
				}

			}

			order_entry.resetExchangeInfo();

			doDisplayMode();
		}

		public void clearAllData()
		{
			order_label.setText("");
			status_label.setText("");
			venpreFreightAmt_label.setText("");
			setCreditMessageText("");
			setCreditSettingsText("");
			new_order_label.setText("");
			avalara_label.setText("");
			lot_label.setText("");
			bid_pricing_label.setText("");
			consignment_label.setText("");
		}

		/**
		 * Key of the last tax error lookup; a repeat of the same key reads the cached result.
		 */
		private String lastCheckedAvalaraErrorId = null;

		/**
		 * Works on the raw ledger record for the current gen. Attribute 31 is read as a date and
		 * compared with the host date: an earlier date keeps its formatted value for the bid
		 * pricing text, otherwise that label is cleared. Attribute 98 names a line detail whose
		 * hold flag gives "(HOLD)" or "(REL)".
		 */
		private void doDisplayMode()
		{
			EDynArray led = null;

			int gen = -1;
			if (ledger != null)
			{
				led = ledger.getValue();
				gen = ledger.getGen();
				hold_status = "";
				price_expired_dt = "";
				int price_expire_date = Tools.uniInt(led.get(31, gen));
				int cache_date = Integer.parseInt(ToolsDateTime.getHostDate());
				if (price_expire_date < cache_date)
				{
					price_expired_dt = ToolsDateTime.convertEclipseDate(led.toString(31, gen));
				}
				else
				{
					price_expired_dt = "";
					setBidPricingText("");
				}
				if (led.toBoolean(98, gen))
				{
					String ldid = led.toString(98, gen);
					LedgerDetail det = new LedgerDetail(ledger.getID(), ldid);
					if (det.getEField(LedgerDetail.LOT_HOLD_FLAG, gen).toBoolean())
					{
						hold_status = "(HOLD)";
					}
					else
					{
						hold_status = "(REL)";
					}
				}

				// Attribute 6 for the gen, first subvalue, picks the bid ("B"), direct ("D") or
				// other lot texts. Later setLotText calls overwrite earlier ones, so the last
				// matching test wins. Example: attribute 128 set and attribute 98 set with 129
				// value 1 empty gives "Bid-Lot(REL)", not "MJB"; nothing set gives "Bid".
				if ((led.get(6, gen, 1)).toString().equals("B"))
				{
					setLotText("");
					if (led.toBoolean(128, 1))
					{
						setLotText("MJB");

					}
					if (led.toBoolean(129, 2))
					{
						setLotText("Change Order");
					}
					if (led.toBoolean(129, 1))
					{
						setLotText("JR-Bid");

					}
					if (led.toBoolean(129, 1) && led.toBoolean(98, gen))
					{
						setLotText("JR-Bid-Lot" + hold_status);
					}
					if (!(led.toBoolean(129, 1) && led.toBoolean(98, gen)))
					{
						if (led.toBoolean(98, gen))
						{
							setLotText("Bid-Lot" + hold_status);
						}

					}
					// The expired pricing text appears only for bid gens.
					if (!price_expired_dt.equals(""))
					{
						setBidPricingText("Bid ** Pricing Expired : " + price_expired_dt + " **");
					}
					if (lot_label.getText().equals(""))
					{
						setLotText("Bid");
					}
				}
				else if ((led.toString(6, gen, 1)).equals("D"))
				{
					setLotText("");
					if (led.toBoolean(129, 1))
					{
						setLotText("JR-Direct");
					}
					if (led.toBoolean(129, 1) && led.toBoolean(98, gen))
					{
						setLotText("JR-Direct-Lot" + hold_status);
					}
					if (led.toBoolean(129, 1) == false && led.toBoolean(98, gen))
					{
						setLotText("Direct-Lot" + hold_status);
					}
					if (lot_label.getText().equals(""))
					{
						setLotText("Direct");
					}
				}
				else
				{
					// Other gens show attribute 129 value 1 after "JR - " when set, otherwise
					// nothing.
					if (led.toBoolean(129, 1))
					{
						setLotText("JR - " + led.toString(129, 1));
					}
					else
					{
						setLotText("");
					}
				}
			}
		}
	}

	/**
	 * Handles a choice in the ship date popup, keeping the redisplay flag given to changeShipDate.
	 */
	private class PopupActionListener implements ActionListener
	{
		private ShipDatePopup popup;

		private boolean redisplay_tabs;

		public PopupActionListener(ShipDatePopup popup, boolean redisplay_tabs)
		{
			this.popup = popup;
			this.redisplay_tabs = redisplay_tabs;
		}

		public void actionPerformed(ActionEvent e)
		{
			// "new gen", "New" and "New Receipt" create a generation, with "New Receipt" marking
			// it as a receipt; a result of 0 (finished without a gen) reopens the popup, while -1
			// (cancel) does nothing.
			String gen = popup.getSelectedID();
			if (gen.equals("new gen") || gen.equals("New") || gen.equals("New Receipt"))
			{
				if (createNewGeneration(redisplay_tabs, gen.equals("New Receipt")) == 0)
				{
					order_entry.changeShipDate(true);
				}
			}
			else
			{
				// Any other ID is a gen number; the initial view-only state is restored and the
				// gen loaded by force.
				ledger_gen.getLedger().setViewOnly(init_view_only);
				doSetGenOnThread(Tools.uniInt(gen), redisplay_tabs, false);
			}
		}
	}

	/**
	 * Used as the logger name and as the source in error log dialogs.
	 */
	private static final String CLASS_NAME = OrderEntry.class.getName();

	/** Instance of a file logger */
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);

}
