/*
 * Hosts the ECC configuration screen: seven settings pages on tabs, a View Log button and a Save
 * menu item. Save, close and tab deselection all run each page's windowCloseAllowed in one
 * short-circuit chain, and each page saves its own pending edits inside that call. The integer
 * constants are attribute positions within the ECC.SETTINGS control record, such as
 * WEB_ENABLED_BRANCHES, which ECCBranchSettings reads and writes. Selecting the screen reloads
 * five of the pages; the contact and branch pages keep what they loaded at construction.
 */
package com.obnedor.maintenance;

import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EMenuItem;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseTabbedPane;
import com.obnedor.EclipseWindowController;
import com.obnedor.switcher.Switchable;
import com.obnedor.threading.EclipseThreadHelper;
import com.obnedor.threading.EclipseThreadWorker;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public class ECCConfigure extends Switchable implements ActionListener {
	private APILoggingConfigure logging;
	private ECCProductSettings product;
	private ECCAdditionalSettings additional;
	private ECCProductAttributes attributes;
	private ECCContactSettings contact;
	private ECCBranchSettings branchSettings;
	private ECCGeneralSettings generalSettings;
	/**
	 * Outer pane used as the owner of the saved message and the log dialog.
	 */
	private ContentPane parent;
	private EButton viewLog;
    
	/**
	 * Attribute positions in the ECC.SETTINGS control record shared with the settings pages;
	 * changing a value moves where that setting is read and written.
	 */
	public static final int DEFAULT_LIST_BASN 				= 1;
	public static final int DEFAULT_CN 						= 2;
	public static final int DEFAULT_SALES_SOURCE			= 3;
	public static final int DEFAULT_WRITER					= 4;
	public static final int SELECT_STATUS					= 5;
	public static final int SELECT_PRICELINE				= 6;
	public static final int SELECT_INDEX					= 7;
	public static final int RELATED							= 8;
	public static final int CROSS_SELL						= 9;
	public static final int UP_SELL							= 10;
	public static final int TITLE							= 11;
	public static final int SHORT_DESC						= 12;
	public static final int DESC							= 13;
	public static final int ATTBS							= 14;
	public static final int IMG_SOURCES						= 15;
	public static final int QUOTE_STATUS_MAPS				= 16;		
	public static final int COMMENT_TYPE					= 17;
	public static final int CHECKOUT_STATUS					= 18;
	public static final int UOMS							= 19;
	public static final int INCL_PLINE						= 20;
	public static final int BRAND							= 21;
	public static final int DEFAULT_COST_BASN				= 22;
	public static final int MPN		 						= 23;
	public static final int ALT_SKUS						= 24;
	public static final int YEAR_TO_DATE					= 25;
	public static final int SHOW_SERIAL_NUM 				= 26;
	public static final int DEFAULT_AR_PAYMENT_BRANCH		= 27;
	public static final int DEFAULT_AR_PAYMENT_BANK			= 28;
	public static final int DEFAULT_AR_COLLECTION_LOC		= 29;	
	public static final int DEFAULT_GUEST_CUSTOMER			= 30;
	public static final int WEB_ENABLED_BRANCHES			= 31;
	public static final int MERCHANT_BRANCH_FOR_TOKENIZED_CARDS	= 32;	
	public static final int DISABLE_ADDR_VERF				= 33;
	public static final int SYNC_DISCNTD_PRD				= 34;
	public static final int ORDER_SHIPPED_WHEN				= 35;
	public static final int WIPE_RECREAT_STG				= 36;
	public static final int FETCH_INVOICE_FROM				= 37;
	public static final int PROXY_SKU						= 38;
	public static final int ECLIPSE_ECC_API_URL				= 39;
	public static final int MISC_CHRG_PRD_DISC				= 40;
	public static final int username						= 41;
	public static final int password						= 42;
	public static final int DEFAULT_ECC_PRICING_BRANCH		= 43;
	public static final int MAP_ECC_ORDNUM_TO_REL			= 44;
	public static final int ADD_ON							= 45;
	
	/**
	 * Each page receives the outer parent rather than this pane, and ECCBranchSettings uses it for
	 * its dialogs. Mnemonic indices follow addTab order, so reordering tabs means changing them
	 * too; index 5 is Branch Settings with B.
	 */
	public ECCConfigure(ContentPane parent) { 
		this.parent = parent;
		product = new ECCProductSettings(parent);
		attributes = new ECCProductAttributes(parent);
		additional = new ECCAdditionalSettings(parent);
		contact = new ECCContactSettings(parent);
		logging = new APILoggingConfigure(1, parent);
		branchSettings = new ECCBranchSettings(parent);
		generalSettings = new ECCGeneralSettings(parent);
		EclipseTabbedPane tabs = new EclipseTabbedPane();
		tabs.addTab("Product Settings", product);
		tabs.setMnemonicAt(0, KeyEvent.VK_P);
		tabs.addTab("Product Attributes", attributes);
		tabs.setMnemonicAt(1, KeyEvent.VK_A);
		tabs.addTab("Contact Settings", contact);
		tabs.setMnemonicAt(2, KeyEvent.VK_C);
		tabs.addTab("Other Settings", additional);
		tabs.setMnemonicAt(3, KeyEvent.VK_T);
		tabs.addTab("Logging", logging);
		tabs.setMnemonicAt(4, KeyEvent.VK_L);
		tabs.addTab("Branch Settings", branchSettings);
		tabs.setMnemonicAt(5, KeyEvent.VK_B);
		tabs.addTab("Connection Settings", generalSettings);
        tabs.setMnemonicAt(6, KeyEvent.VK_G);
		viewLog = new EButton("view_log", "View Log", 'O', this);
		JPanel p = new JPanel(new BorderLayout());
    	p.add(viewLog, BorderLayout.EAST);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
		add(tabs, BorderLayout.CENTER);
		add(p, BorderLayout.SOUTH);
	}

	/**
	 * Adds a Save item with Ctrl+S, handled by the "Save" branch of actionPerformed.
	 */
	protected JMenuItem[] getAdditionalFileMenuItems() {
		EMenuItem items[] = new EMenuItem[1];
		items[0] = new EMenuItem("Save");
		items[0].setMnemonic('S');
		items[0].setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK, false));
		items[0].addActionListener(this);
		return items;
	}
	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand(); 
		if (cmd.equals("Save")) {
			// The && chain stops at the first page that refuses, so later pages are neither
			// checked nor saved. Only when every page passes is the confirmation shown and the
			// baselines of the four listed pages reset.
			if (product.windowCloseAllowed() && additional.windowCloseAllowed() && logging.windowCloseAllowed() && attributes.windowCloseAllowed() && contact.windowCloseAllowed() && branchSettings.windowCloseAllowed() && generalSettings.windowCloseAllowed()) {
				EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
					protected Void run() {
						EclipseOptionPane.showMessageDialog("saved", parent, "Settings saved.");
						return null;
					}
				});
				product.updateOldRec();
				additional.updateOldRec();		
				attributes.updateOldRec();		
				generalSettings.updateOldRec();
			}
		} else if (cmd.equals("View Log")) {	
			// Opens the maintenance log for the ECC.SETTINGS control record in a dialog owned by
			// the outer parent.
			final MaintenanceLog maintLog = new MaintenanceLog("CONTROL", "ECC.SETTINGS", "ECC Configurations");
			EclipseThreadHelper.executeWithoutUI(new EclipseThreadWorker() {
				protected Void run() {	
					EclipseWindowController.showDialog(parent, maintLog, true);
					return null;
				}
			});
		}
	}
	/**
	 * Closing runs the same chain as Save, so pending edits are saved on close and any page that
	 * refuses keeps the window open.
	 */
	public boolean windowCloseAllowed() {
			return (product.windowCloseAllowed() && additional.windowCloseAllowed() && logging.windowCloseAllowed() && attributes.windowCloseAllowed() && contact.windowCloseAllowed() && branchSettings.windowCloseAllowed() && generalSettings.windowCloseAllowed());
	}
	/**
	 * Reloads logging, additional, product, attributes and general settings from their stored
	 * records each time this screen is selected.
	 */
	protected void wasSelected() {
		logging.setData();
		additional.loadData();
		product.loadData();
		attributes.loadData();
		generalSettings.loadData();
	}
	/**
	 * Leaving the screen runs the same chain, so pending edits are saved first and a refusing page
	 * keeps the screen selected.
	 */
	protected boolean willBeDeselected() { 
		return (product.windowCloseAllowed() && additional.windowCloseAllowed() && logging.windowCloseAllowed() && attributes.windowCloseAllowed() && contact.windowCloseAllowed() && branchSettings.windowCloseAllowed() && generalSettings.windowCloseAllowed());
	}

}
