/*
 * Hosts the strategic pricing maintenance screen as a content pane that wraps one SwitcherPanel
 * holding eleven settings pages, from Branches first to System Settings last. initContent must run
 * before the menu, help and close methods, because each of them reads the switcher field it
 * creates. The constructor arguments only take effect there: the index picks the page shown first,
 * and the two strings go to the customer and product pages. When the switcher reports a new
 * selectedIndex, a menu change event is fired so the menus can be rebuilt for the chosen page.
 */
package com.obnedor.maintenance.sprc;

import com.obnedor.ContentPane;
import com.obnedor.EMenu;
import com.obnedor.switcher.SwitcherPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;

public class SprcMaintenance extends ContentPane implements PropertyChangeListener
{
	private SwitcherPanel switcher;
	/**
	 * Position of the page to select once all pages are added; 0 means Branches, following the
	 * order in initContent.
	 */
	private int starterIndex;

	private String pn = null;
	private String cn = null;

	public SprcMaintenance()
	{
		// Opens on the first page with no product or customer passed to those pages.
		this(0, null, null);
	}

	public SprcMaintenance(int selectedIndex, String pn, String cn)
	{
		this.starterIndex = selectedIndex;
		this.pn = pn;
		this.cn = cn;
	}

	@Override
	public boolean hasExternalMenus()
	{
		return true;
	}

	@Override
	public Component[] getExternalMenus()
	{
		JMenuItem[] addlFileMenus = switcher.getAdditionalFileMenuItems();
		Component[] addlMenus = switcher.getExternalMenus();
		JMenuItem[] viewMenus = switcher.getViewMenuItems();

		EMenu fileMenu = new EMenu("File", 'F');
		// The switcher's extra file items go above Exit, followed by a separator; with none, the
		// File menu holds only Exit.
		if (addlFileMenus.length > 0)
		{
			for (Component mi : addlFileMenus)
			{
				fileMenu.add(mi);
			}
			fileMenu.addSeparator();
		}

		fileMenu.addExitItem(this);

		EMenu viewMenu = new EMenu("View", 'V');
		for (JMenuItem mi : viewMenus)
		{
			viewMenu.add(mi);
		}

		// The array's runtime type is EMenu[], so System.arraycopy throws ArrayStoreException if
		// any external menu is not an EMenu. With two external menus the result has four slots:
		// File, View, then those two.
		Component[] menus = new EMenu[2 + addlMenus.length];
		menus[0] = fileMenu;
		menus[1] = viewMenu;
		System.arraycopy(addlMenus, 0, menus, 2, addlMenus.length);

		return menus;
	}

	@Override
	public void initContent()
	{
		try
		{
			setTitle("Strategic Pricing Maintenance");

			switcher = new SwitcherPanel("SETTING_LIST", this);
			switcher.add("BRANCH_SETTINGS", "Branches", KeyEvent.VK_B, 0, "images/folder_home.png", new SprcBranchSettings());
			switcher.add("PRICE_CUBE_SETTINGS", "Price Cube", KeyEvent.VK_R, 0, "images/blockdevice.png", new DefaultSettings());
			switcher.add("CUST_CAT_SETTINGS", "Customer Categories", KeyEvent.VK_T, 0, "images/family_money.png",
					new CustomerCategorySettings());
			switcher.add("CUST_SEN_SETTINGS", "Customer Sensitivity", KeyEvent.VK_V, 0, "images/family_select.png",
					new SprcSensitivitySettings(SprcSensitivitySettings.SensitivityMode.CUSTOMER));
			switcher.add("FREIGHT_SEN_SETTINGS", "Freight Sensitivity", KeyEvent.VK_V, 0, "images/money.png",
					new SprcSensitivitySettings(SprcSensitivitySettings.SensitivityMode.FREIGHT));
			switcher.add("CUSTOMER_SETTINGS", "Customers", KeyEvent.VK_C, 0, "images/edit_user.png", new SprcCustomerSettings(cn));
			switcher.add("SELL_GRP_SETTINGS", "Sell Groups", KeyEvent.VK_S, 0, "images/money.png", new SellGroupSettings());
			switcher.add("PRODUCT_SETTINGS", "Products", KeyEvent.VK_P, 0, "images/package_development.png", new SprcProductSettings(pn));
			switcher.add("FREIGHT_SETTINGS", "Freight Maintenance", KeyEvent.VK_F, 0, "images/money.png", new SprcFreightMaintenance());
			switcher.add("DEFAULT_SETTINGS", "Default Matrix Values", KeyEvent.VK_F, 0, "images/money.png", new SprcDefaultMatrixSettings());
			switcher.add("SYSTEM_SETTINGS", "System Settings", KeyEvent.VK_Y, 0, "images/cog_small.png", new SprcSystemSettings());
			switcher.addPropertyChangeListener(this);

			setLayout(new BorderLayout());
			setBorder(BorderFactory.createEmptyBorder(6, 5, 5, 5));

			add(switcher, BorderLayout.CENTER);
			// Selection runs last so the index refers to the full list of pages added above.
			switcher.getSelector().setSelectedIndex(starterIndex);
		}
		catch (Throwable t)
		{
			// Any failure while building is printed and swallowed, so the pane can be left partly
			// built.
			t.printStackTrace();
		}
	}

	@Override
	public String getHelpID()
	{
		return getScreenID() + ":" + switcher.getSelectedScreenHelpId();
	}

	@Override
	public boolean windowCloseAllowed()
	{
		return switcher.windowCloseAllowed();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Other property changes are ignored; only a page switch leads to the menus being rebuilt.
		if (evt.getPropertyName().equals("selectedIndex"))
		{
			fireMenuChangeEvent();
		}
	}

	/**
	 * interfaces ActionListener
	 * 
	 * @param evt
	 *            ActionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		String cmd = evt.getActionCommand();

		// Only the Exit command is handled; any other command does nothing.
		if (cmd.equals("Exit"))
		{
			// exit window
			closeWindow();
		}

	}

}
