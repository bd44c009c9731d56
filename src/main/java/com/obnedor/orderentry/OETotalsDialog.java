package com.obnedor.orderentry;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseStatusBar;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.orderentry.purchase.POETotals;
import com.obnedor.orderentry.sales.SOETotals;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Front end dialog for displaying the totals and payments for a given order.  This acts as a
 * user interface for both the Sales and Purchase order totals modules depending on the order
 * mode.
 */
public class OETotalsDialog extends ContentPane implements ActionListener, OEAuthDetailer
{
	private static final long serialVersionUID = 1L;
	private POETotals poetotals;
	private SOETotals soetotals;
	private Ledger order;
	private OrderEntry orderEntry;

	private EntityAddressPanel bt_data;
	private EntityAddressPanel st_data;
	private String mode;
	private String calledFrom;
	private boolean exiting_order;
	private boolean restrictReturn;

	/**
	 * Constructs an OETotalsDialog for the given order.
	 * @param order the order.
	 */
	public OETotalsDialog(Ledger order)
	{
		this(order, false, false);
	}

	/**
	 * Constructs an OETotalsDialog for the given order.
	 * @param order the order.
	 * @param exiting_order boolean to indicate whether the totals are being called during save order operation.
	 */
	public OETotalsDialog(Ledger order, boolean exiting_order)
	{
		this(order, exiting_order, false);
	}

	public OETotalsDialog(Ledger order, boolean exiting_order, OrderEntry orderEntry)
	{
		// The restrictReturn argument is always false here, so the Return to Order item depends
		// only on exiting_order.
		this(order, exiting_order, false);
		this.orderEntry = orderEntry;
	}

	public OETotalsDialog(Ledger order, boolean exiting_order, boolean restrictReturn)
	{
		this(order, exiting_order, restrictReturn, "");
	}

	public OETotalsDialog(Ledger order, boolean exiting_order, boolean restrictReturn, String calledFrom)
	{
		this.order = order;
		this.mode = order.getMode();
		this.exiting_order = exiting_order;
		setNoWindowCloseIfUnvalidated(true);
		this.restrictReturn = restrictReturn;
		this.calledFrom = calledFrom;
	}

	/**
	 * Overriden to return true because this content pane can add menus to the parent frame window.
	 *
	 * @see com.obnedor.AsyncContainer#hasExternalMenus()
	 */
	public boolean hasExternalMenus()
	{
		return true;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
		String cmd = e.getActionCommand();
		if (cmd.equals("Return to Order"))
		{
			doReturnToOrder();
		}
		else if (cmd.equals("Next Item") || cmd.equals("Exit"))
		{
			closeWindow();
		}
	}

	/**
	 * @see com.obnedor.AsyncContainer#getExternalMenus()
	 */
	public Component[] getExternalMenus()
	{
		Component[] child_menus;
		// Any mode other than "S" is treated as purchase. The matching totals panel exists only
		// after initContent, so menus must not be requested before it runs.
		if(mode.equals("S"))
		{
			child_menus = soetotals.getExternalMenus();
		}
		else
		{
			child_menus = poetotals.getExternalMenus();
		}
		// Slot 0 holds the File menu and the child panel's menus follow it, shifted up by one.
		EMenu[] menu = new EMenu[child_menus.length + 1];
		menu[0] = new EMenu("File", 'F', this);
		// Return to Order is offered only during the save-order exit and only when returns are not
		// restricted.
		if(exiting_order && !restrictReturn)
		{
			menu[0].addItem("Return to Order", 'R', 0, this);
		}
		menu[0].addItem("Next Item", 'N', '.', this, false, false);
		menu[0].addItem("Exit", 120, 0, this, false, false);
		for(int i = 0; i < child_menus.length; i++)
		{
			if(mode.equals("S"))
			{
				menu[i + 1] = (EMenu)soetotals.getExternalMenus()[i];
			}
			else
			{
				menu[i + 1] = (EMenu)poetotals.getExternalMenus()[i];
			}
		}
		return menu;
	}

	/**
	 * Helper method to determine the names of the customer/vendor
	 * entities that are to be displayed.
	 */
	protected void getEntity()
	{
		String ship_cn = order.getField(Ledger.PRODUCT_ENTITY);
		String bill_cn = order.getField(Ledger.DOLLAR_ENTITY);
		Entity st = new Entity(ship_cn);
		Entity bt = new Entity(bill_cn);
		st_data.setAddress(st);
		bt_data.setAddress(bt);
		if (mode.equals("S"))
		{
			// Both titles use the ship-to entity's name, not the bill-to name.
			setTitle("Sales Order Entry Totals -  " + order.getID() + " for " + st.getField(Entity.NAME).toString());
		}
		else
		{
			setTitle("Purchase Order Entry Totals -  " + order.getID() + " for " + st.getField(Entity.NAME).toString());
		}
	}

	/**
	 * @see com.obnedor.ContentPane#windowCloseAllowed()
	 */
	public boolean windowCloseAllowed()
	{
		// "CANCEL" is set by doReturnToOrder, so returning to the order skips the cash and
		// customer checks.
		if (mode.equals("S"))
		{
			if (getReturnValue().equals("CANCEL"))
				return true;

			// The closing flag is set before the checks below, so it stays set even when one of
			// them vetoes the close.
			soetotals.setClosing(true);

			//closing is not allowed while cash is still required
			if(soetotals.isCashRequired())
			{
				return false;
			}

			//additional check for a new customer; closing may be canceled
			//depending on the outcome of that check.
			if(!soetotals.checkNewCustomer())
			{
				return false;
			}
			return soetotals.isLeavingTabAllowed();
		}
		else
			return poetotals.isLeavingTabAllowed();
	}

	/**
	 * Overriden to choose the appropriate content pane depending on the order mode.
	 * @see com.obnedor.AsyncContainer#frameOpened(com.obnedor.EclipseFrameEvent)
	 */
	public void frameOpened(EclipseFrameEvent ev)
	{
		if(mode.equals("S"))
		{
			soetotals.displayInformation();
		}
		else
		{
			poetotals.displayInformation();
		}
		// Runs after displayInformation, because getEntity fills the address panels and sets the
		// title from the order.
		getEntity();
	}

	/**
	 * Builds the address panels, the totals panel for the order mode and the status bar.
	 */
	public void initContent()
	{
		if (mode.equals("S"))
		{
			bt_data = new EntityAddressPanel("Bill To");
			st_data = new EntityAddressPanel("Ship To");
		}
		else
		{
			bt_data = new EntityAddressPanel("Remit To");
			st_data = new EntityAddressPanel("Ship From");
		}

		JPanel toppanel = new JPanel(new GridLayout(1, 2));

        toppanel.add(bt_data);
        toppanel.add(st_data);

		setLayout(new BorderLayout());
		add(toppanel, BorderLayout.NORTH);

		if(mode.equals("S"))
		{
			soetotals = new SOETotals(this);
			soetotals.setOrder(order);
			soetotals.setExitingOrder(exiting_order);
			soetotals.setCalledFrom(calledFrom);
			add(soetotals, BorderLayout.CENTER);
		}
		else
		{
			poetotals = new POETotals(this);
			poetotals.setOrder(order);
			add(poetotals, BorderLayout.CENTER);
		}

        EclipseStatusBar sb = new EclipseStatusBar();
		sb.add(new JLabel("Order ID : " + order.getID()), 0.33);
		add(sb, BorderLayout.SOUTH);

        // Widens the preferred size by 100 pixels beyond the computed layout; the height is
        // unchanged.
        Dimension d = getPreferredSize();
        setPreferredSize(new Dimension((int)d.getWidth() + 100, (int)d.getHeight()));
 	}

	 /**
	  * Handler for the return to order command.
	  */
	 private void doReturnToOrder()
	 {
		 // The return value is set before closing so that windowCloseAllowed sees "CANCEL" and
		 // allows the close.
		 setReturnValue("CANCEL");
		 closeWindow();
	 }

	 /* (non-Javadoc)
	  * @see com.obnedor.orderentry.OEAuthDetailer#getOrder()
	  */
	 public OrderEntry getOrder()
	 {
		 return orderEntry;
	 }

	 /* (non-Javadoc)
	  * @see com.obnedor.orderentry.OEAuthDetailer#setOrder(com.obnedor.orderentry.OrderEntry)
	  */
	 public void setOrder(OrderEntry orderEntry)
	 {
		 this.orderEntry = orderEntry;
	 }
}
