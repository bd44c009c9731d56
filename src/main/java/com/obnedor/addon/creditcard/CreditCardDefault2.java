package com.obnedor.addon.creditcard;

import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.addon.creditcard.element.TriPosTransaction;
import com.obnedor.addon.creditcard.epa.EPATransaction;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**<pre>
 * <b>public class CreditCardDefault2 extends ContentPane</b>
 *
 * This ContentPane is the credit card default now known as 
 *	"Payment Account" default.  It allows the user to manually save 
 *	or delete (clear) a payment account, list payment accounts
 *	to chose from, and key in or swipe new cc data.
 *
 * </pre>
 */
public class CreditCardDefault2 extends ContentPane 
{
	/**<pre>
	 * <b>public CreditCardDefault2(
	 *	Ledger order  - the order
	 *	int gen - passed to the credit card panel
	 *	Entity entity - the customer
	 * 	boolean view_only - is this view only
	 *	String pay_branch - the branch checked for EPA
	 * )</b>
	 *
	 * The constructor.
	 *
	 * </pre>
	 */
	public CreditCardDefault2(Ledger order, int gen, Entity entity, boolean view_only, String pay_branch)
	{
		super("Credit Card Default");
		this.order = order;
		this.gen = gen;
		this.entity = entity;
		isEpaEnabled = EPATransaction.checkEPABranch(pay_branch);
		setViewOnly(view_only);
	}

	@Override
	public void initContent() 
	{ init(); }

	@Override
	public String getTitle()
	{ return "Default Credit Card Information"; }

	@Override
	public boolean hasExternalMenus()
	{ return true; }

	/**<pre>
	 * Return the File menu.
	 * 
	 * </pre>
	 */
	@Override
	public Component[] getExternalMenus() 
	{
		EMenu menu[] = new EMenu[1];
		menu[0] = new EMenu("File", 'F');
		menu[0].addItem("Save to Customer", 118, 0, this);
		menu[0].addItem("Clear", KeyEvent.VK_C, 0, this);
		menu[0].addItem("List Cards", KeyEvent.VK_L, 0, this);
		menu[0].addSeparator(); 
		// The menu depends on credit_card, so init must have run before the menus are requested.
		if (!credit_card.useElement && !credit_card.useEpa)
			menu[0].addItem("Card Verification Value ID", KeyEvent.VK_I, 0, this);
		else
			menu[0].addItem("Key In", 105, 0, this);
		menu[0].addSeparator(); 
		menu[0].addItem("Swipe", KeyEvent.VK_S, 0, this);
		menu[0].addSeparator(); 
		menu[0].addItem("Exit", 120, 120, this);
		// The indexes count the separators, so slot 3 and slot 5 are separators and slot 4 is
		// whichever of "Card Verification Value ID" or "Key In" was added. Adding or reordering
		// items shifts these lookups.
		save_menu = menu[0].getMenuComponent(0);
		clear_menu = menu[0].getMenuComponent(1);
		list_menu = menu[0].getMenuComponent(2);
		cvv_menu = menu[0].getMenuComponent(4);
		swipe_menu = menu[0].getMenuComponent(6);
		return menu;
	}

	/**<pre>
	 * Sets the status of the member menu components. For example, 
	 * whether they are enabled or not.
	 * 
	 * </pre>
	 */
	public void setMenuEnabledStatuses()
	{
		// Slots 1 to 4 hold "1" or "0" flags read back with toBoolean; slot 2 covers both List
		// Cards and Clear.
		EDynArray menus_ok = new EDynArray();
		// save to customer menu
		boolean no_cc_save = entity.getField(Entity.CREDIT_INFO).get(1, 11).toBoolean();
		if (no_cc_save)
			menus_ok.set(1, "0");
		else
			menus_ok.set(1, "1");		
		// List Cards and Clear menus
		menus_ok.set(2,"1");
		// Card Verification Value ID / Key In and Swipe menus
		if (credit_card.has_cc && credit_card.new_card) 
		{
			menus_ok.set(3,"1");
			menus_ok.set(4,"1");
		}
		else 
		{
			menus_ok.set(3,"0");
			menus_ok.set(4,"0");
		}
		
		// View-only orders disable every menu whatever the flags say.
		boolean vo = order.isViewOnly();
		save_menu.setEnabled(!vo && menus_ok.toBoolean(1));
		list_menu.setEnabled(!vo && menus_ok.toBoolean(2));
		clear_menu.setEnabled(!vo && menus_ok.toBoolean(2));
		cvv_menu.setEnabled(!vo && menus_ok.toBoolean(3));
		swipe_menu.setEnabled(!vo && menus_ok.toBoolean(4));
	}

	/**<pre>
	 * Determines how menu bar items are handled.
	 * 
	 * </pre>
	 */
	@Override
	public void actionPerformed(ActionEvent evt) 
	{
		String command = evt.getActionCommand();
		if (command.equals("Exit"))
			{
			closeWindow();
			}
		else if (command.equals("Save to Customer"))
			{
			credit_card.saveToCustomer();
			}
		else if (command.equals("Clear"))
			{
			credit_card.clear();
			}
		else if (command.equals("List Cards"))
			{
			// The flag must be set before initData so the reload shows the list of cards.
			credit_card.list_cards = true;
			credit_card.initData(this);
			}
		else if (command.equals("Card Verification Value ID"))
			{
			if (credit_card.has_cc)
				credit_card.promptForCVVID(order.getField(Ledger.CVV_ID));
			}
		else if (command.equals("Key In"))
			{
			// EPA capture is used only when the add-on uses EPA and the pay branch passed in
			// passed the EPA check; otherwise the browser opens.
			if (credit_card.useEpa && isEpaEnabled)
				{
				credit_card.enableEPACapture(false);
				}
			else
				credit_card.openBrowser(false);
			}
		else if (command.equals("Swipe"))
			{
			if (!credit_card.useElement && !credit_card.useEpa)
				credit_card.readCard();
			else
				{
				// Attempt card read via EPA / tri pos
				if (credit_card.useEpa && isEpaEnabled)
					credit_card.enableEPACapture(true);				
				else if (TriPosTransaction.isTriPOSAvailable())
					credit_card.enableTriPosCapture();
				else
					credit_card.openBrowser(true);	
				}
			}
	}

	/**<pre>
	 * Determines if casual close requests like ALT F4 will use 
	 * the save, cancel, default or veto default method.
	 * 
	 * </pre>
	 */
	@Override
	public boolean windowCloseAllowed() 
	{
		// The prompt appears only when the card is required or data has been entered, the pane is
		// editable and level is not -1.
		if (credit_card.hasCCRequiredStatus() || !credit_card.isNull())
		{
			if (!isViewOnly() && level != -1)
			{
				int result = EclipseOptionPane.showSaveDialog("saveCcInfo", this);
				switch (result) 
				{
				// Result 0 keeps the window open; 6 files the data and closes only if filing
				// succeeds; 1 closes after the override check and the Element update check.
				case EclipseOptionPane.CANCEL_OPTION:
					return false;
				// Empty card data still needs an authorization override before filing.
				case EclipseOptionPane.YES_OPTION:
					if (credit_card.isNull() && !credit_card.checkAuthOverride())
						return false;
					// A false return from fileIt keeps the window open.
					return credit_card.fileIt(true);
				case EclipseOptionPane.NO_OPTION:
					if (!credit_card.checkAuthOverride())
							return false;
					// Element -- check if account updated.
					if (credit_card.useElement && credit_card.hasUpdatedElement())
					{
						EclipseOptionPane.showErrorMessage("update_err", this, "Error: Payment account has been updated in Element. You must now save this information.", getTitle());
						return false;
					}
				}
			}
		}
		// A result other than 0, 6 or 1, and case 1 when both checks pass, fall through to here
		// and allow the close.
		return true;
	}

	/**<pre>
	 * Builds the screen.
	 * </pre>
	 */
	public void init()
	{
		setLayout(new BorderLayout());
		JPanel panel = new JPanel();
		panel.setBorder(BorderFactory.createEtchedBorder());
		panel.setLayout(new GridLayout(0,1));
		credit_card = new InfoCreditCard(this, order, gen, entity, isViewOnly());
		panel.add(credit_card);
		card_info = new CreditInfoComponent(this, order, credit_card.hasCC(), false, credit_card.useElement, credit_card.useEpa);
		panel.add(card_info);
		add(panel, BorderLayout.NORTH);
		// Slot 1 is left null; the array is handed to credit_card as its extra components.
		cc_components = new CreditCardSkeleton[2];
		cc_components[0] = card_info;	
		credit_card.set_additional(cc_components);
	}

	/**<pre>
	 * Initializes data values.
	 * </pre>
	 */
	@Override
	public void frameOpened(EclipseFrameEvent e)
	{
		credit_card.initData(this);
		// Set after initData, so the load itself runs before the flag is raised.
		credit_card.setComingFromCCInfoScreen(true);
	}
	
	protected boolean isEpaEnabled = false;
	protected int level;
	protected CreditCardSkeleton cc_components[];
	protected InfoCreditCard credit_card;
	protected CreditInfoComponent card_info;
	protected Ledger order;
	protected int gen;
	protected Component save_menu;
	protected Component clear_menu;
	protected Component list_menu;
	protected Component cvv_menu;
	protected Component swipe_menu;
	protected Entity entity;

}
