/*
 * Lets a user record a customer-specific part number and location for one product on an order
 * line, and saves them through the OE.CUS.PN.ENTRY.UPD subroutine when the window closes. The
 * constructor reads the order's ship-to and bill-to entities and the ship-to's alternate entity.
 * That decides whether an Entities menu of check boxes appears, letting the number be filed under
 * more than one entity. initContent must run before getReturnValue or windowCloseAllowed, because
 * it creates both input fields and gathers comment pieces from the order line, which the File menu
 * can copy into either field. windowCloseAllowed validates the entries, builds the entity list
 * from the check boxes and closes only when the subroutine reports no error.
 */
package com.obnedor.orderentry;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EDynArray;
import com.obnedor.EMenu;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseStatusBar;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.SessionException;
import com.obnedor.Tools;
import com.obnedor.files.Entity;
import com.obnedor.files.Ledger;
import com.obnedor.files.LedgerDetail;
import com.obnedor.inputs.InputField;
import com.obnedor.logging.ErrorLogDialog;
import com.obnedor.maintenance.entity.EntityPNMaint;
import com.obnedor.maintenance.product.ProductMaint;
import com.obnedor.table.MenuTableDialog;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class
OECustomerPartNumberEntry
extends ContentPane
{
	/**
	 * Distinct, trimmed pieces of the order line's comment, kept as values of attribute 1;
	 * buildComment fills it and copyComment offers it as choices.
	 */
	protected EDynArray		comment_array;
	/**
	 * True when the order's bill-to entity differs from its ship-to entity, so bill-to is offered
	 * as a separate choice.
	 */
	protected boolean		bt_ok;
	/**
	 * True only when the ship-to entity has a nonblank alternate that matches neither the ship-to
	 * nor the bill-to entity.
	 */
	protected boolean		alt_ok;
	protected Ledger		order;
	protected InputField	location_field;
	protected InputField	number_field;
	/**
	 * These stay null until getExternalMenus builds the Entities menu, and each is created only
	 * when its entity applies; the save code checks for null.
	 */
	protected JCheckBoxMenuItem	ship_to_menu;
	protected JCheckBoxMenuItem	bill_to_menu;
	protected JCheckBoxMenuItem	alternate_menu;
	protected String		pn;
	/**
	 * Together with the order ID, this identifies the order line whose comment is read.
	 */
	protected String		ldid;

	public
	OECustomerPartNumberEntry(Ledger order, String product_id, String ldid)
	{
		this.order	= order;
		this.pn		= product_id;
		this.ldid	= ldid;

		setTitle("Customer Specific Part Number");
		setBtAltOK();
	}

	public boolean
	shouldShowPane(ContentPane parent)
	{
		int	level = Authorization.getLevel("ENTITY.PN.EDIT");
		// A level of 2 or more opens the screen; level 1 shows the error and returns false.
		if (level==-1 || level<2)
		{
			EclipseOptionPane.showErrorMessage("shouldShowPane", parent, "You are not authorized for this screen.");
			return false;
		}
		else
			return true;
	}

	protected void
	setBtAltOK()
	{
		String	bt_cn = order.getField(Ledger.DOLLAR_ENTITY);
		String	st_cn = order.getField(Ledger.PRODUCT_ENTITY);
		String	alt_cn = (new Entity(st_cn)).getField(Entity.ALT_CUS).toString();

		// Example: bill-to A, ship-to B, alternate C gives both flags true; if the alternate were
		// A, alt_ok would be false because it repeats the bill-to.
		bt_ok = !bt_cn.equals(st_cn);
		if (alt_cn.equals(""))
			alt_ok = false;
		else
			alt_ok = !alt_cn.equals(st_cn) && !alt_cn.equals(bt_cn);
	}

	public boolean
	hasExternalMenus() { return true; }

	public String
	getReturnValue()
	{
		// Part number comes first, then location, joined by a fixed separator character.
		return number_field.getID()+'\376'+location_field.getID();
	}

	public Component[]
	getExternalMenus()
	{
		EMenu[]	menus;

		// The third menu is built only when there is more than one entity to choose from.
		if (alt_ok || bt_ok) menus = new EMenu[3];
		else menus = new EMenu[2];

		menus[0] = new EMenu("File",'f');
		menus[0].addItem("Copy Comment to Part Number", 112,0,this);
		menus[0].addItem("Copy Comment to Location", 108,0,this);
		menus[0].addSeparator();
		menus[0].addItem("Exit", 120,0,this);

		menus[1] = new EMenu("Maintenance",'M');
		menus[1].addItem("Product Maintenance", 112,0,this);
		menus[1].addItem("Part Number Maintenance", 110,0,this);

		if (alt_ok || bt_ok)
		{
			menus[2] = new EMenu("Entities");
			menus[2].setMnemonic('E');

			if (bt_ok)
			{
				bill_to_menu = new JCheckBoxMenuItem("Bill-to Entity");
				bill_to_menu.setMnemonic('B');
				menus[2].add(bill_to_menu);
			}

			ship_to_menu = new JCheckBoxMenuItem("Ship-to Entity");
			ship_to_menu.setMnemonic('S');
			menus[2].add(ship_to_menu);

			if (alt_ok)
			{
				alternate_menu = new JCheckBoxMenuItem("Alternate Entity");
				alternate_menu.setMnemonic('A');
				menus[2].add(alternate_menu);
			}

			// Default tick goes to the alternate if offered, else to bill-to, else to ship-to.
			if (alt_ok) alternate_menu.setSelected(true);
			else
				if (bt_ok) bill_to_menu.setSelected(true);
				else ship_to_menu.setSelected(true);
		}

		return menus;
	}

	public void
	actionPerformed(ActionEvent evt)
	{
		String	cmd = evt.getActionCommand();

		// Commands are matched on the menu item text, so renaming an item stops its action;
		// unmatched commands do nothing.
		if (cmd.equals("Exit")) closeWindow();
		else
			if (cmd.equals("Copy Comment to Part Number")) copyComment(number_field);
			else
				if (cmd.equals("Copy Comment to Location")) copyComment(location_field);
				else
					if (cmd.equals("Product Maintenance")) EclipseWindowController.createWindow(this, new ProductMaint(pn));
					else
						if (cmd.equals("Part Number Maintenance")) showPartNumberMaint();
	}

	protected void
	copyComment(InputField field)
	{
		// The same array serves as labels and IDs, so the selected ID is the comment text itself;
		// a blank ID leaves the field unchanged.
		MenuTableDialog dialog = new MenuTableDialog(this, "Comment Choices", comment_array, comment_array);
		dialog.showDialog();
		String id = dialog.getSelectedID();
		if (!id.equals(""))
			field.setValue(id);
	}

	protected void
	showPartNumberMaint()
	{
		// With only one possible entity, no choice dialog is shown and ship-to is used.
		String	cn, type = "Ship-to Entity";

		if (alt_ok || bt_ok)
		{
			EDynArray choices = new EDynArray();
			if (bt_ok) choices.set(1,-1,"Bill-to Entity");
			choices.set(1,-1,"Ship-to Entity");
			if (alt_ok) choices.set(1,-1,"Alternate Entity");

			MenuTableDialog dialog = new MenuTableDialog(this, this.getTitle(), choices, choices);
			dialog.showDialog();

			type = dialog.getSelectedID();
			// An empty selection means the dialog was dismissed, so no maintenance window opens.
			if (type.equals("")) return;
		}

		if (type.equals("Ship-to Entity"))
			cn = order.getField(Ledger.PRODUCT_ENTITY);
		else
			if (type.equals("Bill-to Entity"))
				cn = order.getField(Ledger.DOLLAR_ENTITY);
			else
			{
				String	st_cn = order.getField(Ledger.PRODUCT_ENTITY);
				cn = (new Entity(st_cn)).getField(Entity.ALT_CUS).toString();
			}
		EclipseWindowController.createWindow(null, new EntityPNMaint(cn,"C"));
	}

	public boolean
	windowCloseAllowed()
	{
		String	error_message;
		int		ans;

		// With both fields empty the window closes with nothing saved.
		if (!number_field.getID().equals("") || !location_field.getID().equals(""))
		{
			ans = EclipseOptionPane.showSaveDialog(this);
			if (ans == EclipseOptionPane.NO_OPTION)
			{
				number_field.setID("");
				location_field.setValue("");
			}
			else
				if (ans == EclipseOptionPane.YES_OPTION)
				{
					// A location cannot be saved on its own.
					if (number_field.getID().equals(""))
					{
						EclipseOptionPane.showErrorMessage("windowCloseAllowed(1)", this, "You must have a part number specified to define a location.");
						return false;
					}
					// When the Entities menu exists, at least one box must be ticked; a ticked
					// ship-to alone satisfies this.
					if ((alt_ok || bt_ok) && !ship_to_menu.isSelected())
					{
						if ((!bt_ok || !bill_to_menu.isSelected()) && (!alt_ok || !alternate_menu.isSelected()))
							{
								EclipseOptionPane.showErrorMessage("windowCloseAllowed(2)", this, "You must specify an entity.");
								return false;
							}
					}

					// Attribute 1 holds entity IDs and attribute 2 matching type labels, one value
					// per ticked entity, in ship-to, bill-to, alternate order; ticking ship-to and
					// alternate gives value 1 for ship-to and value 2 for the alternate.
					EDynArray	save_log = new EDynArray();
					// All three items are null when no Entities menu was built, so a single entry
					// is saved.
					if (ship_to_menu==null && bill_to_menu==null && alternate_menu==null)
					{
						save_log.set(1,order.getField(Ledger.DOLLAR_ENTITY));
						save_log.set(2,"Ship-to");
					}
					else
					{
						int	ct = 0;

						if (ship_to_menu!=null && ship_to_menu.isSelected())
						{
							ct++;
							save_log.set(1,ct,order.getField(Ledger.PRODUCT_ENTITY));
							save_log.set(2,ct,"Ship-to");
						}

						if (bill_to_menu!=null && bill_to_menu.isSelected())
						{
							ct++;
							save_log.set(1,ct,order.getField(Ledger.DOLLAR_ENTITY));
							save_log.set(2,ct,"Bill-to");
						}

						if (alternate_menu!=null && alternate_menu.isSelected())
						{
							ct++;
							String cn = order.getField(Ledger.PRODUCT_ENTITY);
							Entity st = new Entity(cn);
							save_log.set(1,ct,st.getField(Entity.ALT_CUS).toString());
							save_log.set(2,ct,"Alternate");
						}
					}

					try
					{
						// Arguments 0 to 3 are inputs; argument 4 returns an error message, blank
						// on success.
						EclipseSubroutine	subr = new EclipseSubroutine("OE.CUS.PN.ENTRY.UPD",5);
						subr.setArg(0,pn);
						subr.setArg(1,number_field.getID());
						subr.setArg(2,location_field.getID());
						subr.setArg(3,save_log);
						subr.call();
						error_message = subr.getArg(4);
					}
					catch (SessionException e)
					{
						String msg = "Error encountered while calling OE.CUS.PN.ENTRY.UPD.";
						String addlInfo = ErrorLogDialog.showDialog(this, msg, CLASS_NAME, e);
						LOGGER.error(msg, e, addlInfo);
						return false;
					}

					if (error_message.equals("")) return true;

					EclipseOptionPane.showErrorMessage("windowCloseAllowed(3)", this, error_message);
					return false;
				}
				else
					return false;
		}

		return true;
	}

	public void
	initContent()
	{
		// The fields must exist before the panels that hold them are built.
		initComponents();
		buildComment();
		JPanel input_panel = createInputPanel();
		JPanel status_bar = createStatusBar();

		setLayout(new BorderLayout());
		add(input_panel, BorderLayout.CENTER);
		add(status_bar, BorderLayout.SOUTH);
	}

	protected void
	initComponents()
	{
		number_field = new InputField("", null, -1, true);
		location_field = new InputField("", null, -1, true);
		number_field.setPreferredWidth(15);
		location_field.setPreferredWidth(8);
	}

	protected void
	buildComment()
	{
		comment_array = new EDynArray();

		LedgerDetail ld = new LedgerDetail(order.getID(),ldid);
		// The comment is split three ways into candidates: by its own delimiters, by spaces and by
		// '#'.
		String base = ld.getField(LedgerDetail.COMMENT).toString().replace('\374','\375');
		appendComment(base);
		appendComment(base.replace(' ','\375'));
		appendComment(base.replace('#','\375'));
	}

	protected void
	appendComment(String base_str)
	{
		EDynArray	base = new EDynArray(base_str);

		// Each piece is trimmed, and blanks are skipped. A piece already found by locate is
		// skipped, so each text appears once in first-seen order; a one-word comment found in all
		// three passes is stored once.
		int	ct = base.dcount(1);
		for (int j=1; j<=ct; j++)
		{
			String	cmt = Tools.trim(base.get(1,j));
			if (!cmt.equals(""))
			{
				int	pos = Tools.locate(cmt,comment_array,1,1);
				if (pos <= 0)
					comment_array.set(1,-1,cmt);
			}
		}
	}

	protected JPanel
	createInputPanel()
	{
		JPanel input_panel;
		JPanel panel;
		GridBagConstraints c;

		input_panel = new JPanel(new GridBagLayout());
		c = Tools.createConstraints();
		c.gridy = 0;

		// The weights give the part number field about two thirds of any extra width.
		c.weightx = 0.65;
		c.gridx = 0;
		panel = createPanel(number_field, "Customer Part Number");
		input_panel.add(panel, c);

		c.weightx = 0.35;
		c.gridx = 1;
		panel = createPanel(location_field, "Location");
		input_panel.add(panel, c);

		return input_panel;
	}

	protected JPanel
	createPanel(InputField field, String title)
	{
		JPanel	panel;

		panel = new JPanel(new BorderLayout());
		panel.add(field);
		panel.setBorder(BorderFactory.createTitledBorder(title));
		return panel;
	}

	protected EclipseStatusBar
	createStatusBar()
	{
		JLabel	label;
		EclipseStatusBar	bar;

		// The status bar shows the product ID the entry applies to.
		label = new JLabel(pn);
		bar = new EclipseStatusBar();
		bar.add("Product: ", label, 1.0d);

		return bar;
	}

	// Logging
	private static final String CLASS_NAME = OECustomerPartNumberEntry.class.getName();
	/**
	 * Used to log subroutine failures raised while saving.
	 */
	private static final Logger LOGGER = Logger.getLogger(CLASS_NAME);
}
