/*
 * Shows a dialog when possible duplicate orders are found, in one of two modes fixed in the
 * constructor by the SOE.DUP.ORDER.OK key. Key holders get a confirmation prompt. Everyone else
 * must enter a user ID and password, which the JAVA.UT.GET.AUTH subroutine verifies. The on_order
 * flag decides which fields initContent builds, what frameOpened focuses and whether authorized()
 * calls the subroutine. actionPerformed turns OK, Cancel or an action from the password field into
 * dup_ok and closes the window, and the caller then reads getReturnValue and getAuthorizingUser.
 * The Options popup opens the duplicate order list and two ledger windows for the product and
 * branch.
 */
package com.obnedor.orderentry.sales;

import com.obnedor.Authorization;
import com.obnedor.ContentPane;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.EclipseWindowController;
import com.obnedor.Tools;
import com.obnedor.inputs.EPasswordField;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.Validation;
import com.obnedor.inquiry.InventoryHistoryLedger;
import com.obnedor.inquiry.ProductFutureLedger;
import com.obnedor.table.MenuTablePopup;
import com.intuit.dms.framework.logging.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.UIManager;

/** SOEDuplicateOrderAuthorization.java
	Authorization screen - get user ID and password from user
**/
public class SOEDuplicateOrderAuthorization extends ContentPane
{

//	Built dynamically -- options vary depending on flag
	public SOEDuplicateOrderAuthorization(String oid ,String order_list
										,String gen_list, String prd_id
										,String branch, String cn)
	{
		// The key is checked only here and on_order is never reassigned, so the mode chosen at
		// construction lasts for the dialog's whole life.
		if (Authorization.checkKey("SOE.DUP.ORDER.OK")){
			label_text = "System has found possible duplicate orders !";
			on_order=true;
		}
		else { 
			label_text = "You are not authorized to release duplicate Order";
			on_order = false;
		}
		order_id = oid;
		this.order_list = order_list;
		this.gen_list = gen_list;
		product_id = prd_id;
		this.branch = branch;
		this.cn = cn;
	}

	public void frameOpened(EclipseFrameEvent e)
	{
		// Confirmation mode has no input fields, so Cancel gets focus; userField exists only in
		// password mode.
		if (on_order)
			cancel.requestFocus();
		else
			userField.requestFocus();
	}

	private JPanel createButtonPanel()
	{
		// actionPerformed compares commands against the strings OK, Cancel and Options, so these
		// labels and those comparisons must change together.
		ok = new EButton("", "OK", 'O', this);
		cancel = new EButton("", "Cancel", 'C', this);
		options = new EButton("", "Options", 'P', this);
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		p.add(ok);
		p.add(cancel);
		p.add(options);
		return p;
	}


	public void initContent()
	{
		EDynArray u = new EDynArray("View Duplicate Orders\u00fd" +
									"Inventory History Ledger\u00fd" +
									"Future Ledger");

		// getSize reports the size of the popup's table, and actionPerformed centres the popup
		// using that size.
		popup = new MenuTablePopup(null, u, u) {
			public Dimension getSize()
			{
				return table.getSize();
			}
		};
		popup.addActionListener(this);

		label = new JLabel(label_text);
		label.setRequestFocusEnabled(false);

		String field_prompt = "";
		InputPanel p = new InputPanel();

//		based on flag, check for login
		if (!on_order){
			// Registering this pane as listener lets actionPerformed treat an action from the
			// password field the same as OK.
			password_field = new EPasswordField(16, this);
			userField = new InputField("User",
							  new Validation("S:VERF.USER.ID", "MCU"), -1, true);
			password_field.setFont(userField.getFont());
			label.setForeground(Color.red);
			field_prompt = "Enter authorized password";
			p.add("Authorized User ID", userField);
			p.add("Authorized Password", password_field);
		} else {
			field_prompt = "Do you want to leave product on order? ";
			p.add(new JLabel(field_prompt));
		}

		// The look and feel may supply no error icon; an empty label then keeps the WEST slot of
		// the layout filled.
		Icon icon = UIManager.getIcon("OptionPane.errorIcon");
		JLabel icon_label;
		if (icon != null)
			icon_label = new JLabel(icon);
		else
			icon_label = new JLabel();

		setLayout(new BorderLayout(5, 5));

		JPanel top_panel = new JPanel(new BorderLayout(5, 5));
		top_panel.add(label, BorderLayout.CENTER);
		top_panel.add(new JSeparator(JSeparator.HORIZONTAL), BorderLayout.SOUTH);
		add(top_panel, BorderLayout.NORTH);
		add(icon_label, BorderLayout.WEST);
		add(p, BorderLayout.CENTER);
		add(createButtonPanel(), BorderLayout.SOUTH);
	}

	public String getTitle()
	{
		return "Duplicate Order Authorization";
	}

	public boolean authorized()
	{
		// Confirmation mode has no credentials to check, so dup_ok is returned as is; it stays
		// false until OK sets it.
		if (on_order)
			return dup_ok;
// 		Otherwise verify the entered user and password
		boolean auth_ok = false;
		try
		{
			// Of the 9 arguments, 0, 1, 4, 5 and 8 are sent, arg 2 is read back as the pass/fail
			// result, and on success arg 4 is read back as the authorising user.
			EclipseSubroutine subr =
				new EclipseSubroutine("JAVA.UT.GET.AUTH", 9);
			subr.setArg(0, "You are not authorized to release duplicate order");
			subr.setArg(1, "SOE.DUP.ORDER.OK");
			subr.setArg(4, userField.getID());
			String password = "";
			// With no password field an empty password is sent rather than failing on null.
			if (password_field != null)
				password = new String(password_field.getPassword());
			subr.setArg(5, password);
//		pass the order id
			subr.setArg(8, order_id);
			subr.call();
			auth_ok = Tools.uniBoolean(subr.getArg(2));
			if (auth_ok)
				auth_user = subr.getArg(4);
			else
				auth_user = "";
		}
		catch (Exception e)
		{
			// Any exception counts as a denial: auth_ok stays false, auth_user is cleared and the
			// error is logged.
			auth_user = "";
			LOGGER.error("Failed to complete call to subroutine JAVA.UT.GET.AUTH.",
						 e);
		}
		return auth_ok;
	}

	public String getReturnValue()
	{
		// OK is returned only when an OK or password-field action set dup_ok; Cancel, a failed
		// check or any other close leaves it false.
		if (dup_ok) { return "OK"; }
		else { return "CANCEL"; }
	}

	public String getAuthorizingUser()
	{
		// Null until authorized() runs in password mode; in confirmation mode it is never set.
		return auth_user;
	}

	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
		String cmd = e.getActionCommand();

		// password_field is null in confirmation mode, and equals(null) is false, so this branch
		// is reached only in password mode.
		if (e.getSource().equals(password_field))
		{
			if ( on_order )
			{
				dup_ok = true;
				closeWindow();
			}
			else if (authorized())
			{
				dup_ok = true;
				closeWindow();
			}
			else
			{
				// A failed check shows the error and closes with dup_ok false, so the caller gets
				// CANCEL and the user gets no second attempt.
				dup_ok = false;
				EclipseOptionPane.showErrorMessage("invalid password", this,
										 "     Invalid Password.     ",
										 "Authorization Failed");

				closeWindow();
			}
		}
		if (cmd.equals("Options"))
		{
			// Centres the popup on this pane; for example, with a pane width of 400 and a popup
			// width of 200, x = 200 - 100 = 100.
			popup.show(this, getSize().width / 2 - popup.getSize().width / 2,
						getSize().height / 2 - popup.getSize().height / 2);
		}
		else if (cmd.equals("OK"))
		{
			if ( on_order )
			{
				dup_ok = true;
				closeWindow();
			}
			else if (authorized())
			{
				dup_ok = true;
				closeWindow();
			}
			else
			{
				dup_ok = false;
				EclipseOptionPane.showErrorMessage("invalid password", this,
										 "     Invalid Password.     ",
										 "Authorization Failed");

				closeWindow();
			}
		}
		else if (cmd.equals("Cancel"))
		{
			dup_ok = false;
			closeWindow();
		}
		else if (cmd.equals("View Duplicate Orders"))
		{
				// on_order is passed as the view's auth flag, so only key holders can use Edit
				// Order in it.
				SOEDuplicateOrderView dup_view =
						new SOEDuplicateOrderView(order_list, gen_list, on_order);
				EclipseWindowController.showDialog(this, dup_view, true);

			// Focus goes back to the password field only in password mode.
			if (password_field != null)
				password_field.requestFocus();
		}
		else if (cmd.equals("Inventory History Ledger"))
		{
			InventoryHistoryLedger ihis = new InventoryHistoryLedger(product_id, "",
														  branch, cn);
			EclipseWindowController.createWindow(this, ihis);
			if (password_field != null)
				password_field.requestFocus();
		}
		else if (cmd.equals("Future Ledger"))
		{
			ProductFutureLedger fled = new ProductFutureLedger(product_id, branch);
			EclipseWindowController.createWindow(this, fled);
			if (password_field != null)
				password_field.requestFocus();
		}
	}


	private String label_text = "";
	private EButton ok, cancel, options;
	private EPasswordField password_field;
	private InputField userField;
	private String order_id = "";
	private String auth_user;
	private String order_list;
	private String gen_list;
	private String product_id;
	private String cn;
	private String branch;
	private boolean dup_ok;
	private JLabel label;
	private MenuTablePopup popup;
	private boolean on_order;

	private final static Logger LOGGER = Logger.getLogger(SOEDuplicateOrderAuthorization.class);
}
