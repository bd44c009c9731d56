/*
 * Shows a screen for voiding or reversing a single credit card payment. The credit card type is
 * looked up in the VALID.VENDOR.CC.TYPES control record, which is read when the frame opens, to
 * find a product whose record supplies the bank ID. Entering a payment number calls VOID.CHECK.GET
 * with that bank ID and fills the read-only details, or rejects the payment. The void button
 * confirms and then hands the bank ID, payment number and mode to voidPayments.
 */
package com.obnedor.reports.ap;

import com.obnedor.EAction;
import com.obnedor.EButton;
import com.obnedor.EDynArray;
import com.obnedor.EclipseFrameEvent;
import com.obnedor.EclipseMainWindow;
import com.obnedor.EclipseOptionPane;
import com.obnedor.EclipseSubroutine;
import com.obnedor.Tools;
import com.obnedor.inputs.BranchInputField;
import com.obnedor.inputs.DataValidation;
import com.obnedor.inputs.DateInput;
import com.obnedor.inputs.InputChangeEvent;
import com.obnedor.inputs.InputField;
import com.obnedor.inputs.InputPanel;
import com.obnedor.inputs.NumberInput;
import com.obnedor.inputs.Validation;
import com.obnedor.orderentry.ViewGL;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;

public class APVoidCCPayment extends VoidVendorPayment {
	public APVoidCCPayment()
	{
		super("Void Credit Card Payment");
	}

	@Override public void layoutComponents()
	{
		setLayout(new BorderLayout());
		add(initFields(), BorderLayout.NORTH);
		add(initButtons(), BorderLayout.SOUTH);

		// Alt+backquote opens the GL view for the loaded payment's oid. It does nothing until
		// display() has loaded a payment.
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_QUOTE, KeyEvent.ALT_MASK);
		EAction glAction = new EAction(this) {

			public void runAction(ActionEvent e)
			{
				if (oid != null && !oid.equals(""))
				{
					ViewGL view = new ViewGL(oid);
					EclipseMainWindow.showDialog(APVoidCCPayment.this, view, true);
				}

			}
		};

		KeyStroke close_stroke = KeyStroke.getKeyStroke(KeyEvent.VK_F12, 0);
		EAction b = new EAction(this) {
			public void runAction(ActionEvent e) {
				closeWindow();
			}
		};

		ActionMap amap = getActionMap();
		InputMap imap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		amap.put("GLViewing", glAction);
		imap.put(stroke, "GLViewing");

		amap.put("Exit", b);
		imap.put(close_stroke, "Exit");
	}

	private JPanel initButtons()
	{
		EButton void_button = new EButton("VoidCCPayment", "Void Credit Card Payment", 'V', this);
		EButton close_button = new EButton("Close", "Close", 'C', this);

		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(void_button);
		p.add(close_button);
		return p;
	}

	private JPanel initFields()
	{
		cc_pay_num_field = new InputField("Payment#", new Validation("", "MCU"), 15, true);
		cc_pay_num_field.setPreferredWidth(15);
		cc_pay_num_field.addInputChangeListener(this);

		cc_vendor_field = new InputField("CreditCardType", CCTypeValidation(), -1, false);
		cc_vendor_field.addInputChangeListener(this);

		void_reverse_field = new InputField("Void", new DataValidation(",Void,Reverse"), -1, true);

		vendor_field = new InputField("Vendor", null, -1, true);
		branch_field = new BranchInputField("Branch", 15, true, true);
		cc_pay_amount = new NumberInput("CCAmount", 2, 0, true);
		// Vendor, date, branch and amount are read-only and are filled only by display().
		cc_pay_amount.setEditable(false);
		cc_pay_date = new DateInput("CCDate");
		cc_pay_date.setEditable(false);
		branch_field.setEditable(false);
		vendor_field.setEditable(false);

		InputPanel p = new InputPanel();

		p.add("Credit Card Type", cc_vendor_field);
		p.add("Credit Card Payment #", cc_pay_num_field);
		p.add("Void/Reverse", void_reverse_field);
		p.add(new JSeparator(JSeparator.HORIZONTAL));
		p.add("Vendor Name", vendor_field);
		p.add("Payment Date", cc_pay_date);
		p.add("Branch", branch_field);
		p.add("Payment Amount", cc_pay_amount);

		return p;
	}

	/**
	 * setBankID depends on this record, so a card type chosen before the record is loaded gives an
	 * empty bank ID.
	 */
	public void frameOpened(EclipseFrameEvent e)
	{
		cc_vendor_ctrl = Tools.readControlRecord("VALID.VENDOR.CC.TYPES");
	}

	/**
	 * The result comes back in argument 4. Attributes 4 to 7 hold vendor, date, branch and amount,
	 * attribute 10 holds an earlier void status, and attribute 11 holds a refusal message.
	 */
	private void display()
	{
		EclipseSubroutine sub = new EclipseSubroutine("VOID.CHECK.GET", 5);
		sub.setArg(0, cc_pay_num_field.getID());
		sub.setArg(1, getBankID());

		try {
			sub.call();
			EDynArray data = new EDynArray(sub.getArg(4));

			// All four detail attributes being empty counts as "no such payment". In that case the
			// field is cleared without any message.
			boolean noCheckData = (data.toString(4).equals("") && data.toString(5).equals("")
					&& data.toString(6).equals("") && data.toString(7).equals(""));

			if (noCheckData || (!data.toString(10).equals("")) || (!data.toString(11).equals(""))) {
				if (!data.toString(10).equals(""))
					EclipseOptionPane.showErrorMessage("AlreadyVoid", this,
							cc_pay_num_field.getDisplayString() + " has already been " + data.toString(10));
				else if (!(data.toString(11).equals("")))
					EclipseOptionPane.showErrorMessage("NotAuthroized", this, data.toString(11));

				cc_pay_num_field.setValue("");
				cc_pay_num_field.requestFocus();
			} else {
				// Attribute 2 becomes the oid used by the GL view, and attribute 1 replaces the
				// typed payment number with the stored one.
				oid = data.toString(2);
				cc_pay_num_field.setValue(data.get(1));
				vendor_field.setValue(data.toString(4));
				cc_pay_date.setID(data.toString(5));
				branch_field.setValue(data.toString(6));
				cc_pay_amount.setValue(data.toString(7));
				void_reverse_field.setValue("Void");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void inputValueChanged(InputChangeEvent e)
	{
		if (e.getSource().equals(cc_pay_num_field))
			display();
		else if (e.getSource().equals(cc_vendor_field)) {
			// Changing the card type clears the loaded payment and then works out the bank ID for
			// the new type.
			clearFields();
			setBankID();
		}

	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getActionCommand().equals("Close"))
			closeWindow();
		else if (e.getActionCommand().equals("Void Credit Card Payment")) {
			if (verifyInputs()) {
				// The form is cleared only when voidPayments reports true.
				if (voidPayments(getBankID(), cc_pay_num_field.getID(), "", void_reverse_field.getID(), "", false))
					clearFields();
			}
		}
	}

	/**
	 * Checks card type first, then payment number, and puts focus back on the first empty one
	 * before asking for a yes/no confirmation.
	 */
	protected boolean verifyInputs()
	{
		if (cc_vendor_field.getID().toString().equals("")) {
			EclipseOptionPane.showErrorMessage("CCVendorPrompt", this, "Please enter a credit card vendor.");
			cc_vendor_field.requestFocus();
			return false;
		}

		if (cc_pay_num_field.getID().equals("")) {
			EclipseOptionPane.showErrorMessage("PaymentNumberPrompt", this,
					"Please enter a credit card payment number.");
			cc_pay_num_field.requestFocus();
			return false;
		}

		String msg = "Are you sure you want to void credit card payment # " + cc_pay_num_field.getID() + "?";

		int go = EclipseOptionPane.showConfirmDialog("VoidVerf", this, msg, getTitle(), EclipseOptionPane.YES_NO_OPTION);// yes/no buttons
		if (go != EclipseOptionPane.YES_OPTION)// not yes
			return false;

		return true;
	}

	/**
	 * The card type, bank ID and oid are not cleared, so another payment of the same card type can
	 * follow directly.
	 */
	protected void clearFields()
	{

		cc_pay_date.setValue("");
		cc_pay_amount.setValue("");
		branch_field.setValue("");
		vendor_field.setValue("");
		cc_pay_num_field.setValue("");
		void_reverse_field.setValue("");
	}

	protected void setBankID()
	{
		bank_id = "";
		if (cc_vendor_ctrl == null || cc_vendor_ctrl.equals(""))
			return;
		String prod_id = "";
		String cc_type = cc_vendor_field.getID();
		// For example, a control record with three attributes gives a count of 3. Attribute i
		// describes one card type, with the type in value 1 and its product ID in value 3.
		int ven_cnt = Tools.dcount(cc_vendor_ctrl, '\u00fe');// field mark
		for (int i = 1; i <= ven_cnt; i++) {
			if (cc_type.equals(cc_vendor_ctrl.get(i, 1, 1).toString())) {
				prod_id = cc_vendor_ctrl.get(i, 3, 1).toString();
				break;
			}
		}
		// The bank ID is attribute 2 of that product's PRODUCT record. If no type matches, bank_id
		// stays empty.
		if (!prod_id.isEmpty()) {
			bank_id = Tools.readRecord("PRODUCT", prod_id, 2).toString();
		}
	}

	protected String getBankID()
	{
		return bank_id;
	}

	private EDynArray cc_vendor_ctrl;
	private InputField cc_vendor_field;
	private InputField cc_pay_num_field;
	private InputField void_reverse_field;
	private DateInput cc_pay_date;
	private InputField vendor_field;
	private BranchInputField branch_field;
	private NumberInput cc_pay_amount;
	private String oid;
	private String bank_id;
}
